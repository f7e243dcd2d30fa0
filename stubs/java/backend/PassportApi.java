// Stand-in for the app's backend, written for local runs and tests.
package backend;

/** /yueme/passport: log-in by mobile + SMS code. */
public class PassportApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        switch (c.action()) {
            case "enter":
                return enter(c);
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

    private Object session(Call c, State.User u, int isReg) {
        State.Session s = c.state.openSession(u);
        return Call.obj("api_key", u.apiKey, "api_security", s.security, "is_reg", isReg, "user_id", u.id);
    }
}
