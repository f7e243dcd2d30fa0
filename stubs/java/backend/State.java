// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows, kept in memory: users, SMS codes, sessions (by api_key), rooms,
 * follows, friends, friend requests, orders, payments, gifts, system messages, uploads and the IM
 * side (messages, groups, conversations, inboxes). The server holds this object's lock while it
 * answers a call; IM polls wait on it.
 */
public class State {

    private final Settings settings;
    private final SecureRandom random = new SecureRandom();
    private volatile boolean closed;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextUserId = 10001;
    private final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();

    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoomId = 1;

    /** follower id -> ids followed, in order of following. */
    public final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<>();
    /** user id -> friend ids. */
    public final Map<Integer, LinkedHashSet<Integer>> friends = new HashMap<>();
    public final List<FriendRequest> friendRequests = new ArrayList<>();
    private int nextRequestId = 1;

    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    private int nextOrderId = 1;
    public final Map<String, Payment> payments = new LinkedHashMap<>();

    public final List<GiftRecord> giftRecords = new ArrayList<>();
    /** user id -> (gift id -> activity gifts left), filled from settings "activity_gifts" on first use. */
    public final Map<Integer, Map<Integer, Integer>> activityGifts = new HashMap<>();
    public final List<LedgerEntry> ledger = new ArrayList<>();
    public final List<SysInfo> sysInfos = new ArrayList<>();
    private int nextSysInfoId = 1;
    /** push registration id -> notices waiting for that device (the JPush stand-in polls them). */
    public final Map<String, List<JSONObject>> notices = new HashMap<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    private int nextUploadId = 1;

    // IM side
    private long nextMsgId = 1;
    public final Map<String, List<ImMsg>> c2c = new HashMap<>();
    public final Map<String, ImGroup> groups = new LinkedHashMap<>();
    /** AV rooms (relation id -> members with camera/microphone flags), for the AV SDK stand-in. */
    public final Map<Integer, AvRoom> avRooms = new HashMap<>();
    public final Map<String, ImUser> imUsers = new HashMap<>();

    State(Settings settings) {
        this.settings = settings;
    }

    // ------------------------------------------------------------------ models

    public static class User {
        public int id;
        public String mobile = "";
        public String nickname = "";
        public int sex;
        public String headUrl = "";
        public String birthday = "";
        public String constellation = "";
        public String profession = "";
        public String hobby = "";
        public String authenticate = "0";
        public String authName = "";
        public String authCard = "";
        public String authPic = "";
        public int recharge;
        public int earning;
        public int score;
        public int unusedScore;
        public String alipay = "";
        public String payName = "";
        public String device = "";
        public String lng = "";
        public String lat = "";
        public String address = "";
        public String city = "";
        public int isLease;
        public String leaseStart = "";
        public String leaseStop = "";
        public String leaseDate = "";
        public String leaseContent = "";
        public long playSeconds;
        public String cdate;
        public String apiKey;
        public String sig;
        public String imNick;
        public String imFace;

        public String displayName() {
            return nickname == null || nickname.isEmpty() ? "用户" + id : nickname;
        }
    }

    public static class Session {
        public int userId;
        public String security;
    }

    public static class Room {
        public int id;
        public int hostId;
        public String name = "";
        /** 0 created, 1 living, 2 closed. */
        public int status;
        public long startedAt;
        public long lastHeartbeat;
        public final LinkedHashSet<Integer> viewers = new LinkedHashSet<>();
        public final LinkedHashSet<Integer> allViewers = new LinkedHashSet<>();
        public final Set<Integer> banned = new LinkedHashSet<>();
        public String address = "";
        public int score;
    }

    public static class FriendRequest {
        public int id;
        public int fromId;
        public int toId;
        public int giveCoin;
        public String content = "";
        public String cdate;
        /** 0 pending, 1 agreed, 2 rejected. */
        public int status;
    }

    public static class Order {
        public int id;
        public String number;
        public int userId;
        public int lessorId;
        public String address = "";
        public String money = "0";
        public String content = "";
        public String startTime = "";
        public String stopTime = "";
        public String leaseDate = "";
        public String payer = "me";
        /** The app's codes, see OrderApi: 0 waiting for the lessor, 1 unpaid, 2 accepted, 3 start time come, 4-7 closed. */
        public int status;
        /** The booked start (seconds); paid: the booker's payment arrived. */
        public long startAt;
        public boolean paid;
        public String cdate;
        public boolean hiddenByUser;
        public boolean hiddenByLessor;
    }

    public static class Payment {
        public String number;
        public int userId;
        public String kind;
        public String money;
        public int coin;
        public int orderId;
        public String way;
        public boolean paid;
        public String cdate;
    }

    public static class GiftRecord {
        public int fromId;
        public int toId;
        public int price;
        public long time;
    }

    public static class LedgerEntry {
        public int userId;
        /** recharge, withdrawal, earning, spend. */
        public String kind;
        public String money;
        public int coin;
        public String desc = "";
        public String cdate;
        public long time;
    }

    public static class SysInfo {
        public int id;
        public int userId;
        public String cdate;
        public String content;
    }

    public static class Upload {
        public String name;
        public byte[] data;
        public String contentType;
    }

    public static class ImMsg {
        public long id;
        /** "C2C" or "Group". */
        public String convType;
        public String sender;
        public String receiver;
        public String groupId;
        public long time;
        public long random;
        public JSONArray elems;
    }

    public static class ImConv {
        public String type;
        public String peer;
        public long unread;
        public boolean deleted;
    }

    /** An AV room: its members' endpoints ({camera, audio} by identifier) and a version bumped on each change. */
    public static class AvRoom {
        public long version;
        public final Map<String, boolean[]> endpoints = new LinkedHashMap<>();
    }

    public static class ImGroup {
        public String id;
        public String type;
        public String owner;
        public final LinkedHashSet<String> members = new LinkedHashSet<>();
        public final List<ImMsg> messages = new ArrayList<>();
    }

    public static class ImUser {
        public String identifier;
        public final List<ImMsg> inbox = new ArrayList<>();
        public final Map<String, ImConv> convs = new LinkedHashMap<>();
        public boolean online;
    }

    // ------------------------------------------------------------------ users and sessions

    public User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.cdate = dateTime(now());
        users.put(u.id, u);
        return u;
    }

    public User user(int id) {
        return users.get(id);
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A new session for u; the previous one (another device) stops working. */
    public Session openSession(User u) {
        if (u.apiKey != null) {
            sessions.remove(u.apiKey);
        }
        Session s = new Session();
        s.userId = u.id;
        s.security = token(32);
        u.apiKey = token(24);
        u.sig = null;
        sessions.put(u.apiKey, s);
        return s;
    }

    public void closeSession(User u) {
        if (u.apiKey != null) {
            sessions.remove(u.apiKey);
            u.apiKey = null;
        }
        u.sig = null;
    }

    public User userBySession(String apiKey, String security) {
        Session s = sessions.get(apiKey);
        if (s == null || !s.security.equals(security)) {
            return null;
        }
        return users.get(s.userId);
    }

    /** The IM user sig of u, made once per session (a new log-in makes a new one). */
    public String sigFor(User u) {
        if (u.sig == null) {
            u.sig = "sig-" + u.id + "-" + token(32);
        }
        return u.sig;
    }

    public User userByIdentifier(String identifier) {
        try {
            return users.get(Integer.parseInt(identifier));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isFollowing(int follower, int followee) {
        LinkedHashSet<Integer> s = follows.get(follower);
        return s != null && s.contains(followee);
    }

    public List<Integer> fansOf(int id) {
        List<Integer> r = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashSet<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(id)) {
                r.add(e.getKey());
            }
        }
        return r;
    }

    public LinkedHashSet<Integer> followsOf(int id) {
        return follows.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    public LinkedHashSet<Integer> friendsOf(int id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    public boolean isFriend(int a, int b) {
        return friendsOf(a).contains(b);
    }

    public Room newRoom(int hostId) {
        Room r = new Room();
        r.id = nextRoomId++;
        r.hostId = hostId;
        rooms.put(r.id, r);
        return r;
    }

    /** The host's room that is not closed, or null. */
    public Room openRoomOf(int hostId) {
        Room found = null;
        for (Room r : rooms.values()) {
            if (r.hostId == hostId && r.status != 2) {
                found = r;
            }
        }
        return found;
    }

    public FriendRequest newFriendRequest() {
        FriendRequest f = new FriendRequest();
        f.id = nextRequestId++;
        f.cdate = dateTime(now());
        friendRequests.add(f);
        return f;
    }

    public Order newOrder() {
        Order o = new Order();
        o.id = nextOrderId++;
        o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", o.id);
        o.cdate = dateTime(now());
        orders.put(o.id, o);
        return o;
    }

    public Payment newPayment(int userId, String kind) {
        Payment p = new Payment();
        p.number = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + token(6);
        p.userId = userId;
        p.kind = kind;
        p.cdate = dateTime(now());
        payments.put(p.number, p);
        return p;
    }

    /** Queues a push notice {type, content} for the device the user registered, if any. */
    public void notice(int userId, String type, String content) {
        User u = user(userId);
        if (u != null && u.device != null && !u.device.isEmpty()) {
            notices.computeIfAbsent(u.device, k -> new ArrayList<>())
                    .add(Call.obj("type", type, "content", content));
            notifyAll();
        }
    }

    public SysInfo addSysInfo(int userId, String content) {
        return addSysInfo(userId, content, "system");
    }

    /** A system message for the user, pushed to the user's device as a notice of pushType. */
    public SysInfo addSysInfo(int userId, String content, String pushType) {
        SysInfo s = new SysInfo();
        s.id = nextSysInfoId++;
        s.userId = userId;
        s.content = content;
        s.cdate = dateTime(now());
        sysInfos.add(s);
        notice(userId, pushType, content);
        return s;
    }

    public LedgerEntry addLedger(int userId, String kind, String money, int coin, String desc) {
        LedgerEntry e = new LedgerEntry();
        e.userId = userId;
        e.kind = kind;
        e.money = money;
        e.coin = coin;
        e.desc = desc;
        e.time = now();
        e.cdate = dateTime(e.time);
        ledger.add(e);
        return e;
    }

    public String addUpload(byte[] data, String fileName, String contentType) {
        Upload u = new Upload();
        String ext = "";
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            ext = fileName.substring(fileName.lastIndexOf('.'));
        }
        u.name = "u" + (nextUploadId++) + "-" + token(6) + ext;
        u.data = data;
        u.contentType = contentType == null ? "application/octet-stream" : contentType;
        uploads.put(u.name, u);
        return u.name;
    }

    public synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    // ------------------------------------------------------------------ IM

    public long nextMsgId() {
        return nextMsgId++;
    }

    public ImUser imUser(String identifier) {
        return imUsers.computeIfAbsent(identifier, k -> {
            ImUser u = new ImUser();
            u.identifier = k;
            return u;
        });
    }

    public static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    void shutdown() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    /**
     * A long poll's wait, holding this state's lock: waits for a change until the deadline. False once
     * the deadline has passed, the state is closed or the wait is interrupted, so the poll answers.
     */
    boolean awaitChange(long deadline) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0 || closed) {
            return false;
        }
        try {
            wait(left);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ utilities

    public String token(int len) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** Seconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String dateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    public static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }
}
