// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** /yueme/friend: friends, friend requests (paid in coins), accept / reject, delete. */
public class FriendApi implements Area {

    @Override
    public Object handle(Call c) throws ApiException {
        State.User me = c.me();
        State st = c.state;
        switch (c.action()) {
            case "friendlist": {
                List<JSONObject> rows = new ArrayList<>();
                for (int id : st.friendsOf(me.id)) {
                    JSONObject row = UserApi.listRow(st, st.user(id));
                    row.put("friend_id", String.valueOf(id));
                    rows.add(row);
                }
                return c.page(rows, 20, true);
            }
            case "checkfriend": {
                State.User u = UserApi.target(c, "friend_id");
                int v = st.isFriend(me.id, u.id) ? 1 : pending(st, me.id, u.id) != null ? 2 : 0;
                return Call.obj("is_friend", v);
            }
            case "delfriend": {
                State.User u = UserApi.target(c, "friend_id");
                st.friendsOf(me.id).remove(u.id);
                st.friendsOf(u.id).remove(me.id);
                return new JSONObject();
            }
            case "applyfriend":
                return apply(c, me);
            case "getapplyfriendlist": {
                List<JSONObject> rows = new ArrayList<>();
                for (State.FriendRequest f : st.friendRequests) {
                    if (f.toId == me.id && f.status == 0) {
                        State.User from = st.user(f.fromId);
                        rows.add(Call.obj("id", f.id, "user_id", String.valueOf(from.id), "user_name", from.displayName(),
                                "head_url", from.headUrl, "cdate", f.cdate, "earning", f.giveCoin, "content", f.content));
                    }
                }
                Collections.reverse(rows);
                return c.page(rows, 20, false);
            }
            case "agreefriendapply": {
                State.FriendRequest f = mine(c, me);
                f.status = 1;
                st.friendsOf(f.fromId).add(f.toId);
                st.friendsOf(f.toId).add(f.fromId);
                if (f.giveCoin > 0) {
                    me.earning += f.giveCoin;
                    st.addLedger(me.id, "earning", String.valueOf(f.giveCoin), f.giveCoin,
                            st.user(f.fromId).displayName() + " 的好友申请");
                }
                st.addSysInfo(f.fromId, me.displayName() + " 通过了你的好友申请", "friend_agree");
                return new JSONObject();
            }
            case "rejectfriendapply": {
                State.FriendRequest f = mine(c, me);
                f.status = 2;
                State.User from = st.user(f.fromId);
                int refund = f.giveCoin;
                from.recharge += refund;
                st.addSysInfo(f.fromId, me.displayName() + " 拒绝了你的好友申请", "friend_refuse");
                return new JSONObject();
            }
            default:
                throw new ApiException("未知的操作");
        }
    }

    static State.FriendRequest pending(State st, int from, int to) {
        for (State.FriendRequest f : st.friendRequests) {
            if (f.fromId == from && f.toId == to && f.status == 0) {
                return f;
            }
        }
        return null;
    }

    private static State.FriendRequest mine(Call c, State.User me) throws ApiException {
        int id = c.integer("id", -1);
        for (State.FriendRequest f : c.state.friendRequests) {
            if (f.id == id && f.toId == me.id) {
                if (f.status != 0) {
                    throw new ApiException("该申请已处理");
                }
                return f;
            }
        }
        throw new ApiException("申请不存在");
    }

    private Object apply(Call c, State.User me) throws ApiException {
        State st = c.state;
        State.User u = UserApi.target(c, "friend_id");
        if (u.id == me.id) {
            throw new ApiException("不能添加自己为好友");
        }
        if (st.isFriend(me.id, u.id)) {
            throw new ApiException("你们已经是好友了");
        }
        if (pending(st, me.id, u.id) != null) {
            throw new ApiException("已经申请过了，请等待对方处理");
        }
        int give = Math.max(0, c.integer("give_coin", 0));
        int cost = c.settings.getInt("friend_apply_coin", 30) + give;
        if (me.recharge < cost) {
            throw new ApiException("余额不足，请先充值");
        }
        me.recharge -= cost;
        st.addLedger(me.id, "spend", "0", cost, "好友申请");
        State.FriendRequest f = st.newFriendRequest();
        f.fromId = me.id;
        f.toId = u.id;
        f.giveCoin = give;
        f.content = c.str("content", "");
        st.notice(u.id, "friend_request", me.displayName() + " 申请加你为好友");
        return Call.obj("id", f.id, "recharge", me.recharge);
    }
}
