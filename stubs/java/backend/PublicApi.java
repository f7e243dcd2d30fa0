// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

/** /yueme/public: version, SMS codes, pay ways, gift list, atmosphere, recharge options, share address. */
public class PublicApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        switch (c.action()) {
            case "version":
                // SplashActivity.checkVersion reads version, is_force (parsed from text), android_url.
                return Call.obj("version", c.settings.getString("version", "1.0.0"),
                        "is_force", String.valueOf(c.settings.getInt("is_force", 0)),
                        "android_url", c.settings.getString("android_url", ""));
            case "sendcode":
                return sendCode(c);
            case "payway":
                return Call.obj("pay_way_weixin", c.settings.getBoolean("pay_way_weixin"),
                        "pay_way_alipay", c.settings.getBoolean("pay_way_alipay"));
            case "giftlist": {
                JSONObject gifts = c.settings.getObject("gifts");
                if (!gifts.containsKey("praise")) {
                    gifts.put("praise", new com.alibaba.fastjson.JSONArray());
                }
                if (!gifts.containsKey("tread")) {
                    gifts.put("tread", new com.alibaba.fastjson.JSONArray());
                }
                return gifts;
            }
            case "playatmosphere":
                return Call.obj("url", c.settings.getString("atmosphere", ""));
            case "exchangelist":
                return c.settings.getArray("recharge_options");
            case "shareconfig":
                return c.settings.getObject("share_address");
            default:
                throw new ApiException("未知的操作");
        }
    }

    /** A 6-digit code per mobile, printed on the console in place of an SMS. */
    private Object sendCode(Call c) throws ApiException {
        String mobile = c.required("mobile", "请输入手机号码");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiException("手机号码格式不正确");
        }
        String code = String.format("%06d", c.state.randomInt(1000000));
        c.state.smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return new JSONObject();
    }
}
