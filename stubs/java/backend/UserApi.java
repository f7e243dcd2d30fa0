// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** /yueme/user: profile, follows, search, lease (约觅) info and market, pictures, authentication. */
public class UserApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        State st = c.state;
        switch (c.action()) {
            case "edit":
                edit(c, me);
                return new JSONObject();
            case "check":
                return Call.obj("is_authenticate", me.authenticate);
            case "pageinfo":
                return pageInfo(st, me);
            case "userinfo":
                return Call.obj("nickname", me.nickname, "sex", String.valueOf(me.sex), "birthday", me.birthday,
                        "constellation", me.constellation, "profession", me.profession, "hobby", me.hobby,
                        "head_url", me.headUrl, "user_id", me.id);
            case "userdetail": {
                State.User u = target(c, "user_id");
                return detail(st, me, u);
            }
            case "follow": {
                State.User u = target(c, "follow_id");
                if (u.id == me.id) {
                    throw new ApiException("不能关注自己");
                }
                if (!st.followsOf(me.id).remove(u.id)) {
                    st.followsOf(me.id).add(u.id);
                    return Call.obj("is_follow", 1);
                }
                return Call.obj("is_follow", 0);
            }
            case "checkfollow": {
                State.User u = target(c, "user_id");
                return Call.obj("is_follow", st.isFollowing(me.id, u.id) ? 1 : 0);
            }
            case "countfollowfans": {
                int id = c.integer("user_id", me.id);
                return Call.obj("follow", st.followsOf(id).size(), "fans", st.fansOf(id).size());
            }
            case "followlist": {
                List<JSONObject> rows = new ArrayList<>();
                List<Integer> ids = new ArrayList<>(st.followsOf(me.id));
                java.util.Collections.reverse(ids);
                for (int id : ids) {
                    JSONObject row = listRow(st, st.user(id));
                    row.put("follow_id", String.valueOf(id));
                    rows.add(row);
                }
                return c.page(rows, 20, true);
            }
            case "fanslist": {
                List<JSONObject> rows = new ArrayList<>();
                for (int id : st.fansOf(me.id)) {
                    JSONObject row = listRow(st, st.user(id));
                    row.put("is_follow", st.isFollowing(me.id, id) ? 1 : 0);
                    rows.add(row);
                }
                return c.page(rows, 20, true);
            }
            case "search":
                return search(c, me);
            case "leasecontent":
                return c.settings.getArray("lease_contents");
            case "leaseinfo":
                return Call.obj("start_time", me.leaseStart, "stop_time", me.leaseStop, "date", me.leaseDate,
                        "content", me.leaseContent, "is_lease", me.isLease);
            case "editleaseinfo":
                me.leaseStart = c.str("start_time", me.leaseStart);
                me.leaseStop = c.str("stop_time", me.leaseStop);
                me.leaseDate = c.str("date", me.leaseDate);
                me.leaseContent = c.str("content", me.leaseContent);
                me.isLease = me.leaseContent.isEmpty() ? 0 : 1;
                return new JSONObject();
            case "checklease": {
                State.User u = c.has("user_id") ? target(c, "user_id") : me;
                return Call.obj("is_lease", u.isLease);
            }
            case "leasemarket":
                return leaseMarket(c, me);
            case "updatehead": {
                String url = upload(c);
                me.headUrl = url;
                return url;
            }
            case "updatepic":
                return upload(c);
            case "authenticinfo":
                return Call.obj("is_authenticate", me.authenticate, "name", me.authName,
                        "identity_card", me.authCard, "pic_url", me.authPic);
            case "authenticate":
                me.authName = c.str("name", "");
                me.authCard = c.str("identity_card", "");
                me.authPic = c.str("pic_url", "");
                me.authenticate = c.settings.getBoolean("auto_approve_authentication") ? "2" : "1";
                return new JSONObject();
            case "bindmobile": {
                String mobile = c.required("mobile", "请输入手机号码");
                String code = st.smsCodes.get(mobile);
                if (code == null || !code.equals(c.str("code", c.str("verify", "")))) {
                    throw new ApiException("验证码错误");
                }
                State.User other = st.userByMobile(mobile);
                if (other != null && other.id != me.id) {
                    throw new ApiException("该手机号已被绑定");
                }
                st.smsCodes.remove(mobile);
                me.mobile = mobile;
                return new JSONObject();
            }
            case "feedback": {
                String content = c.required("content", "请输入反馈内容");
                st.reports.add(Call.obj("kind", "feedback", "user_id", me.id, "content", content,
                        "cdate", State.dateTime(State.now())));
                return new JSONObject();
            }
            case "logout":
                st.closeSession(me);
                return new JSONObject();
            default:
                throw new ApiException("未知的操作");
        }
    }

    static State.User target(Call c, String key) throws ApiException {
        State.User u = c.state.user(c.integer(key, -1));
        if (u == null) {
            throw new ApiException("用户不存在");
        }
        return u;
    }

    private static void edit(Call c, State.User me) throws ApiException {
        if (c.has("nickname")) {
            String nick = c.str("nickname").trim();
            if (nick.length() > 20) {
                throw new ApiException("昵称太长了");
            }
            me.nickname = nick;
        }
        if (c.has("sex")) {
            me.sex = c.integer("sex", me.sex);
        }
        if (c.has("birthday")) {
            me.birthday = c.str("birthday");
        }
        if (c.has("constellation")) {
            me.constellation = c.str("constellation");
        }
        if (c.has("profession")) {
            me.profession = c.str("profession");
        }
        if (c.has("hobby")) {
            me.hobby = c.str("hobby");
        }
        if (c.has("head_url")) {
            me.headUrl = c.str("head_url");
        }
    }

    static String upload(Call c) throws ApiException {
        if (c.fileData() == null) {
            throw new ApiException("请选择图片");
        }
        String name = c.state.addUpload(c.fileData(), c.fileName(), c.fileType());
        return c.baseUrl() + "files/" + name;
    }

    static JSONObject pageInfo(State st, State.User me) {
        long tenths = me.playSeconds * 10 / 3600;
        return Call.obj("user_id", me.id, "nickname", me.nickname, "head_url", me.headUrl, "sex", me.sex,
                "follow", st.followsOf(me.id).size(), "fans", st.fansOf(me.id).size(),
                "earning", me.earning, "recharge", me.recharge, "score", me.score, "unused_score", me.unusedScore,
                "mobile", me.mobile, "alipay", me.alipay, "is_alipay", me.alipay.isEmpty() ? 0 : 1,
                "is_mobile", me.mobile.isEmpty() ? 0 : 1, "play_time", (tenths / 10) + "." + (tenths % 10),
                "is_authenticate", me.authenticate, "birthday", me.birthday, "constellation", me.constellation,
                "profession", me.profession, "hobby", me.hobby, "is_lease", me.isLease);
    }

    static JSONObject detail(State st, State.User me, State.User u) {
        State.Room room = st.openRoomOf(u.id);
        boolean playing = room != null && room.status == 1;
        int isFriend = st.isFriend(me.id, u.id) ? 1 : 0;
        return Call.obj("user_id", u.id, "follow_id", u.id, "nickname", u.nickname, "head_url", u.headUrl,
                "sex", u.sex, "follow", st.followsOf(u.id).size(), "fans", st.fansOf(u.id).size(),
                "is_follow", st.isFollowing(me.id, u.id) ? 1 : 0, "is_friend", isFriend,
                "birthday", u.birthday, "constellation", u.constellation, "profession", u.profession,
                "hobby", u.hobby, "is_lease", u.isLease,
                "lease_time", u.leaseStart.isEmpty() ? "" : u.leaseStart + "-" + u.leaseStop,
                "lease_date", u.leaseDate, "lease_content", u.leaseContent,
                "is_play", playing ? 1 : 0, "play_id", playing ? room.id : 0,
                "is_authenticate", Integer.parseInt(u.authenticate), "score", u.score, "address", u.address);
    }

    /** A user row of the people lists (follows, fans, friends, market, search). */
    static JSONObject listRow(State st, State.User u) {
        State.Room room = st.openRoomOf(u.id);
        boolean playing = room != null && room.status == 1;
        return Call.obj("user_id", String.valueOf(u.id), "nickname", u.nickname, "head_url", u.headUrl,
                "sex", String.valueOf(u.sex), "is_authenticate", Integer.parseInt(u.authenticate),
                "address", u.address, "is_play", playing ? 1 : 0, "play_number", playing ? room.viewers.size() : 0,
                "play_id", playing ? room.id : 0, "is_lease", u.isLease);
    }

    private static boolean ageMatches(State.User u, String age) {
        if (age == null || age.isEmpty() || !age.contains(";")) {
            return true;
        }
        if (u.birthday == null || !u.birthday.matches("\\d{4}.*")) {
            return false;
        }
        int years = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(u.birthday.substring(0, 4));
        String[] range = age.split(";");
        return years >= Integer.parseInt(range[0].trim()) && years < Integer.parseInt(range[1].trim());
    }

    private Object search(Call c, State.User me) {
        String key = c.str("key", "").trim();
        String sex = c.str("sex", "");
        String kind = c.str("else", "");
        String age = c.str("age", "");
        List<JSONObject> rows = new ArrayList<>();
        for (State.User u : c.state.users.values()) {
            if (!key.isEmpty() && !u.nickname.contains(key) && !String.valueOf(u.id).equals(key)) {
                continue;
            }
            if (!sex.isEmpty() && !sex.equals(String.valueOf(u.sex))) {
                continue;
            }
            if ("lease".equals(kind) && u.isLease != 1 || "auth".equals(kind) && !"2".equals(u.authenticate)) {
                continue;
            }
            if (!ageMatches(u, age)) {
                continue;
            }
            JSONObject row = listRow(c.state, u);
            row.put("is_follow", c.state.isFollowing(me.id, u.id) ? "1" : "0");
            rows.add(row);
        }
        return c.page(rows, 20, false);
    }

    private Object leaseMarket(Call c, State.User me) {
        String sex = c.str("sex", "");
        String city = c.str("city", "");
        String content = c.str("content", "");
        String age = c.str("age", "");
        List<JSONObject> rows = new ArrayList<>();
        for (State.User u : c.state.users.values()) {
            if (u.isLease != 1) {
                continue;
            }
            if (!sex.isEmpty() && !sex.equals(String.valueOf(u.sex))) {
                continue;
            }
            if (!city.isEmpty() && !u.city.contains(city) && !u.address.contains(city)) {
                continue;
            }
            if (!content.isEmpty() && !u.leaseContent.contains(content)) {
                continue;
            }
            if (!ageMatches(u, age)) {
                continue;
            }
            rows.add(listRow(c.state, u));
        }
        return c.page(rows, 20, false);
    }
}
