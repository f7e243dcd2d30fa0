// Stand-in for the app's backend, written for local runs and tests.
package backend;

/**
 * One area of the app's API, "/yueme/&lt;area&gt;?action=...". handle returns the envelope's "data"
 * (a fastjson JSONObject / JSONArray / String / number) or throws ApiException for an error status.
 * New URLs: add a case to the area's switch, or register a new Area in Backend.
 */
public interface Area {
    Object handle(Call c) throws ApiException;
}
