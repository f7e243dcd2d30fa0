// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

/** /yueme/push: the push registration id of the user's device. */
public class PushApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        switch (c.action()) {
            case "uploaddevice":
                me.device = c.str("device", "");
                return new JSONObject();
            case "clear":
                me.device = "";
                return new JSONObject();
            default:
                throw new ApiException("未知的操作");
        }
    }
}
