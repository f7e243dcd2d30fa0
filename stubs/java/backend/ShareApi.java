// Stand-in for the app's backend, written for local runs and tests.
package backend;

/**
 * /yueme/share: the in-app share texts (settings "share"; "${host}" in them becomes this server's
 * address) and the share callback, which records the share and answers the page to show (none).
 */
public class ShareApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        switch (c.action()) {
            case "innerappconfig":
                return c.settings.getObject("share");
            case "callback":
                c.state.reports.add(Call.obj("kind", "share", "user_id", me.id, "channel", c.str("channel", ""),
                        "cdate", State.dateTime(State.now())));
                return Call.obj("url", "");
            default:
                throw new ApiException("未知的操作");
        }
    }
}
