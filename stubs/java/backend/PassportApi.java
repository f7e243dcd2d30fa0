// Stand-in for the app's backend, written for local runs and tests.
package backend;

/** /yueme/passport: log-in by mobile + SMS code, by WeChat openid, by QQ openid. */
public class PassportApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        switch (c.action()) {
            case "enter":
                return enter(c);
            case "wechat":
                return third(c, true);
            case "qq":
                return third(c, false);
            default:
                throw new ApiException("未知的操作");
        }
    }

    private Object enter(Call c) throws ApiException {
        String mobile = c.required("mobile", "请输入手机号码");
        String verify = c.required("verify", "请输入验证码");
        String code = c.state.smsCodes.get(mobile);
        if (code == null) {
            throw new ApiException("请先获取验证码");
        }
        if (!code.equals(verify)) {
            throw new ApiException("验证码错误");
        }
        c.state.smsCodes.remove(mobile);
        State.User u = c.state.userByMobile(mobile);
        int isReg = 0;
        if (u == null) {
            u = c.state.newUser();
            u.mobile = mobile;
            isReg = 1;
        }
        return session(c, u, isReg);
    }

    private Object third(Call c, boolean wechat) throws ApiException {
        String openid = c.required("openid", "授权信息不完整");
        State.User u = null;
        for (State.User x : c.state.users.values()) {
            if (openid.equals(wechat ? x.wechatOpenid : x.qqOpenid)
                    || (wechat && c.has("unionid") && c.str("unionid").equals(x.unionid))) {
                u = x;
            }
        }
        int isReg = 0;
        if (u == null) {
            u = c.state.newUser();
            isReg = 1;
            u.nickname = c.str("nickname", "");
            int sex = c.integer("sex", 0);
            u.sex = sex == 1 || sex == 2 ? sex : 0;
            u.headUrl = c.str("headimgurl", "");
        }
        if (wechat) {
            u.wechatOpenid = openid;
            if (c.has("unionid")) {
                u.unionid = c.str("unionid");
            }
        } else {
            u.qqOpenid = openid;
        }
        return session(c, u, isReg);
    }

    private Object session(Call c, State.User u, int isReg) {
        State.Session s = c.state.openSession(u);
        return Call.obj("api_key", u.apiKey, "api_security", s.security, "is_reg", isReg, "user_id", u.id);
    }
}
