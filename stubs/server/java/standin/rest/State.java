// Stand-in for the app's REST server (see RestStandIn): everything it keeps, in memory.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** The seed (what other parties made) and what the app's calls made. Guarded by its own lock. */
final class State {

    // Order statuses, as the app's OrderDetailHelper and OrderListHelper read them.
    static final int NEW = 1;            // waiting to be taken; the countdown header
    static final int EXPIRED = 7;        // nobody took it in time
    static final int UNPAID = 10;        // taken, the customer has not paid ahead yet
    static final int SIGN = 12;          // a taken instalment order (payType 2): the business signs its contract first
    static final int TO_START = 20;      // taken and paid (or pay later): slide to start
    static final int TIMING = 30;        // started, the work clock runs
    static final int PAUSED = 31;        // started, the work clock is stopped
    static final int DONE = 40;          // finished with the customer's code
    static final int CANCELLED = 99;

    // Device audit statuses.
    static final int AUDITING = 0;
    static final int REJECTED = 1;
    static final int APPROVED = 2;

    static final class Member {
        String userId;
        String phone;
        String password;
        String token;
        String realName;
        String idCard;
        String headUrl;
        int sex = 2;
        int userType;
        int authStatus;
        int registerStep = 1;
        int takeOrderStatus = 1;
        boolean allNotify = true;
        boolean infoNotify = true;
        long createTime;
        String chatUser;
        String chatPassword;
        String chatUuid;
        String wechatUser;
        String machineId;
        String reportedVersion;
        String lastLng;
        String lastLat;
        boolean walletOpened;
        int walletAuthStatus;
        String contractNo;
        long balance;
        long settling;
        long income;
        long withdrawn;
        final List<WalletRecord> records = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        String defaultCardId = "";
        final Set<String> readNotices = new HashSet<>();
        boolean working;
        final List<LiveEntry> liveEntries = new ArrayList<>();
        String esignName;
        String esignIdNo;
        String esignAccountId;
    }

    static final class Customer {
        String userId;
        String name;
        String phone;
        String headUrl;
        String chatUser;
    }

    static final class City {
        String code;
        String name;
        String init;
        double lat;
        double lng;
        boolean hot;
    }

    static final class GoodsModel {
        String goodsId;
        String cid;
        String brand;
        String goodsModel;
        String img;
        final List<String[]> attrs = new ArrayList<>();
        long hourPrice;
        long teamPrice;
        long monthPrice;
        int valuationMethod;
    }

    static final class Device {
        String realGoodsId;
        String ownerId;
        String goodsId;
        String remark;
        String lat;
        String lng;
        String cityCode;
        String latestLocation;
        final Map<String, List<String>> pictures = new LinkedHashMap<>();
        int status = AUDITING;
        long createTime;
    }

    static final class Order {
        String orderId;
        String customerPhone;
        String receiverId;
        String goodsId;
        int leaseType;
        double quantity;
        Long customPrice;
        long orderAmount;
        String cityCode;
        String fullAddress;
        String lat;
        String lng;
        String remark;
        int payType;
        boolean paid;
        long paidTime;
        long createTime;
        long matchDeadline;
        String rentStartDate;
        String rentEndDate;
        int status = NEW;
        boolean cancelConfirm;
        int cancelType;
        long cancelTime;
        long takeTime;
        long arriveTime;
        long startTime;
        long completedTime;
        long workMillis;
        long timingSince;
        long used;
        long refund;
        boolean incomeSettled;
        String conferenceId;
        String conferencePassword;
    }

    static final class Card {
        String bankCardId;
        String bankCardNo;
        String bankName;
        int cardType;
        String phone;
        String idCard;
        String holder;
    }

    static final class PendingCard {
        String tranceNum;
        String userId;
        String bankNo;
        String bankName;
        int cardType;
        String phone;
        String idCard;
        String holder;
    }

    static final class Withdrawal {
        String bizOrderNo;
        String tradeNo;
        String userId;
        long amount;
        long fee;
        String cardId;
        boolean done;
    }

    static final class WalletRecord {
        String id;
        int type;
        long amount;
        String title;
        long time;
        String orderId;
    }

    static final class Association {
        String associateId;
        String operatorId;
        String merchantName;
        String merchantPhone;
        String merchantHeadUrl;
        String deviceCategory;
        String deviceTag;
        int status;
    }

    static final class TempConference {
        String id;
        String userId;
        String conferenceId;
        String password;
        long createTime;
        long lastHeartbeat;
        boolean ended;
    }

    static final class LiveEntry {
        String tempConferenceId;
        int tempType;
        long time;
    }

    static final class Upload {
        String id;
        String contentType;
        byte[] bytes;
    }

    private static final class Sms {
        String code;
        long sentAt;
    }

    static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;

    final String base;
    final long startedAt = System.currentTimeMillis();
    final Random random = new Random();
    private int sequence = 10000;

    // Seed: what other parties made.
    final JsonArray categories = new JsonArray();
    final Map<String, String> categoryNames = new HashMap<>();
    final Map<String, String> categoryParents = new HashMap<>();
    final Map<String, GoodsModel> models = new LinkedHashMap<>();
    final JsonArray pictureTemplates;
    final List<City> cities = new ArrayList<>();
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final JsonArray banners;
    final JsonArray notices;
    final JsonObject version;
    final JsonObject appConfig;
    final JsonObject orderTypeInfo;
    final JsonObject priceTips;
    final JsonArray commentLabels;
    final JsonArray bankBins;
    final long withdrawFee;
    final int distanceThreshold;
    final Map<String, Upload> files = new HashMap<>();

    // What the app's calls made.
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, PendingCard> pendingCards = new HashMap<>();
    final Map<String, Withdrawal> withdrawals = new HashMap<>();
    final Map<String, Association> associations = new LinkedHashMap<>();
    final Map<String, TempConference> conferences = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSmsByPhone = new HashMap<>();

    State(String base) {
        this.base = base;
        JsonObject seed = loadSeed(base);
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.add(category(e.getAsJsonObject(), "0"));
        }
        for (JsonElement e : seed.getAsJsonArray("models")) {
            JsonObject o = e.getAsJsonObject();
            GoodsModel m = new GoodsModel();
            m.goodsId = Json.str(o, "goodsId");
            m.cid = Json.str(o, "cid");
            m.brand = Json.str(o, "brand");
            m.goodsModel = Json.str(o, "goodsModel");
            m.img = Json.str(o, "img");
            for (JsonElement a : o.getAsJsonArray("attrs")) {
                JsonObject ao = a.getAsJsonObject();
                m.attrs.add(new String[]{Json.str(ao, "title"), Json.str(ao, "value"), Json.str(ao, "unit")});
            }
            m.hourPrice = cents(Json.num(o, "hourPrice", 0));
            m.teamPrice = cents(Json.num(o, "teamPrice", 0));
            m.monthPrice = cents(Json.num(o, "monthPrice", 0));
            m.valuationMethod = (int) Json.num(o, "valuationMethod", 0);
            models.put(m.goodsId, m);
        }
        pictureTemplates = seed.getAsJsonArray("pictureTemplates");
        for (JsonElement e : seed.getAsJsonArray("cities")) {
            JsonObject o = e.getAsJsonObject();
            City c = new City();
            c.code = Json.str(o, "code");
            c.name = Json.str(o, "name");
            c.init = Json.str(o, "init");
            c.lat = Json.num(o, "lat", 0);
            c.lng = Json.num(o, "lng", 0);
            c.hot = Json.bool(o, "hot", false);
            cities.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject o = e.getAsJsonObject();
            Customer c = new Customer();
            c.userId = Json.str(o, "userId");
            c.name = Json.str(o, "name");
            c.phone = Json.str(o, "phone");
            c.headUrl = Json.str(o, "headUrl");
            c.chatUser = "c" + c.phone;
            customers.put(c.phone, c);
        }
        banners = seed.getAsJsonArray("banners");
        notices = seed.getAsJsonArray("notices");
        version = seed.getAsJsonObject("version");
        appConfig = seed.getAsJsonObject("appConfig");
        orderTypeInfo = seed.getAsJsonObject("orderTypeInfo");
        priceTips = seed.getAsJsonObject("priceTips");
        commentLabels = seed.getAsJsonArray("commentLabels");
        bankBins = seed.getAsJsonArray("bankBins");
        withdrawFee = cents(Json.num(seed, "withdrawFee", 0));
        distanceThreshold = (int) Json.num(seed, "distanceThresholdKm", 0);
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            Upload u = new Upload();
            u.id = f.getKey();
            u.bytes = Base64.getDecoder().decode(f.getValue().getAsString());
            u.contentType = contentTypeOf(f.getKey());
            files.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            long created = startedAt - (long) (Json.num(o, "createdMinutesAgo", 0) * 60000);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, (int) Json.num(o, "rentStartInDays", 0));
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, Math.max(0, (int) Json.num(o, "rentDays", 1) - 1));
            Order order = newOrder(Json.str(o, "customerPhone"), Json.str(o, "goodsId"),
                    (int) Json.num(o, "leaseType", 0), Json.num(o, "quantity", 1), null,
                    (int) Json.num(o, "payType", 0), Json.str(o, "cityCode"), Json.str(o, "fullAddress"),
                    String.valueOf(Json.num(o, "lat", 0)), String.valueOf(Json.num(o, "lng", 0)),
                    Json.str(o, "remark"), day(start.getTimeInMillis()), day(end.getTimeInMillis()));
            order.createTime = created;
            order.matchDeadline = startedAt + (long) (Json.num(o, "expiresInMinutes", 30) * 60000);
            // An order paid ahead was paid when the customer placed it.
            order.paid = order.payType == 0;
            order.paidTime = order.paid ? created : 0;
        }
    }

    private static JsonObject loadSeed(String base) {
        InputStream in = State.class.getResourceAsStream("/standin/rest/seed.json");
        if (in == null) {
            throw new IllegalStateException("standin/rest/seed.json is not on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[8192];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            return JsonParser.parseString(text.toString().replace("{base}", base)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject category(JsonObject o, String pid) {
        String cid = Json.str(o, "cid");
        categoryNames.put(cid, Json.str(o, "name"));
        categoryParents.put(cid, pid);
        JsonArray children = new JsonArray();
        if (o.has("child")) {
            for (JsonElement c : o.getAsJsonArray("child")) {
                children.add(category(c.getAsJsonObject(), cid));
            }
        }
        return Json.obj("cid", cid, "pid", pid, "name", Json.str(o, "name"), "child", children);
    }

    static String contentTypeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    // ---- ids, codes, money, time

    String nextId(String prefix) {
        return prefix + (++sequence);
    }

    String randomDigits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    String randomHex(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(Integer.toHexString(random.nextInt(16)));
        }
        return s.toString();
    }

    static long cents(double yuan) {
        return BigDecimal.valueOf(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** 31250 -> "312.5", 0 -> "0". */
    static String yuan(long cents) {
        BigDecimal v = BigDecimal.valueOf(cents).movePointLeft(2).stripTrailingZeros();
        return v.signum() == 0 ? "0" : v.toPlainString();
    }

    /** 31250 -> "￥312.5". */
    static String cny(long cents) {
        return "￥" + yuan(cents);
    }

    /** 31250 -> "312.50". */
    static String money2(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }

    static double toDouble(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).doubleValue();
    }

    static String time(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static String minute(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** 3725 s -> "1小时2分". */
    static String duration(long seconds) {
        return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分";
    }

    static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    // ---- SMS

    /** Makes a 6-digit code for the phone and purpose, "texts" it (stdout) and keeps it. */
    String sendSms(String phone, String purpose) {
        Sms s = new Sms();
        s.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        sms.put(phone + "|" + purpose, s);
        lastSmsByPhone.put(phone, s.code);
        System.out.println("SMS to " + phone + ": " + s.code);
        return s.code;
    }

    /** Checks a code; consume=false leaves it usable (the check step before the use step). */
    void checkSms(String phone, String purpose, String code, boolean consume) {
        Sms s = sms.get(phone + "|" + purpose);
        if (s == null || code == null || !s.code.equals(code.trim())) {
            throw ApiError.fail("验证码错误");
        }
        if (System.currentTimeMillis() - s.sentAt > SMS_VALID_MILLIS) {
            sms.remove(phone + "|" + purpose);
            throw ApiError.fail("验证码已过期，请重新获取");
        }
        if (consume) {
            sms.remove(phone + "|" + purpose);
        }
    }

    // ---- members

    Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (m.phone.equals(phone)) {
                return m;
            }
        }
        return null;
    }

    Member register(String phone) {
        Member m = new Member();
        m.userId = nextId("");
        m.phone = phone;
        m.createTime = System.currentTimeMillis();
        // The chat account the app logs into with easeMobDto.
        m.chatUser = "b" + m.userId;
        m.chatPassword = randomHex(12);
        m.chatUuid = randomHex(32);
        members.put(m.userId, m);
        return m;
    }

    String issueToken(Member m) {
        String token = randomHex(32);
        tokens.put(token, m.userId);
        return token;
    }

    Member memberByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : members.get(id);
    }

    /** The audit status the app reads as goodsRealAuditStatus: "2" approved, "0" auditing, "1" rejected, null none. */
    String deviceAuditStatus(Member m) {
        boolean auditing = false;
        boolean rejected = false;
        for (Device d : devices.values()) {
            if (d.ownerId.equals(m.userId)) {
                if (d.status == APPROVED) {
                    return "2";
                }
                auditing |= d.status == AUDITING;
                rejected |= d.status == REJECTED;
            }
        }
        return auditing ? "0" : rejected ? "1" : null;
    }

    boolean hasApprovedDevice(Member m, String goodsId) {
        for (Device d : devices.values()) {
            if (d.ownerId.equals(m.userId) && d.status == APPROVED && (goodsId == null || goodsId.equals(d.goodsId))) {
                return true;
            }
        }
        return false;
    }

    // ---- cities

    City city(String code) {
        for (City c : cities) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    City nearestCity(double lat, double lng) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City c : cities) {
            double dx = (c.lng - lng) * Math.cos(Math.toRadians(lat));
            double dy = c.lat - lat;
            double d = dx * dx + dy * dy;
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    City nearestCity(String lat, String lng) {
        try {
            return nearestCity(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (RuntimeException e) {
            throw ApiError.fail("位置信息有误");
        }
    }

    // ---- goods and prices

    GoodsModel model(String goodsId) {
        GoodsModel m = goodsId == null ? null : models.get(goodsId);
        if (m == null) {
            throw ApiError.fail("商品不存在");
        }
        return m;
    }

    /** The price texts the app shows: priceDesc per hour (per vehicle when valued by vehicle), per shift, per month. */
    static String priceDesc(GoodsModel m) {
        return cny(m.hourPrice) + (m.valuationMethod == 3 ? "/台" : "/小时");
    }

    static String spanPriceDesc(GoodsModel m) {
        return m.teamPrice > 0 ? cny(m.teamPrice) + "/台班" : "暂不支持";
    }

    static String monthPriceDesc(GoodsModel m) {
        return m.monthPrice > 0 ? cny(m.monthPrice) + "/月" : "暂不支持";
    }

    static List<String> attrTexts(GoodsModel m) {
        List<String> texts = new ArrayList<>();
        for (String[] a : m.attrs) {
            texts.add(a[0] + "：" + a[1] + (a[2] == null ? "" : a[2]));
        }
        return texts;
    }

    /**
     * The agreed amount of a lease: type 0 hours x hourly price, 1 shifts x shift price, 3 months x
     * month price, 2 the customer's own total price, or (goods valued by vehicle) vehicles x price.
     */
    static long amountFor(GoodsModel m, int leaseType, double quantity, Long customPrice) {
        long unit;
        switch (leaseType) {
            case 0:
                unit = m.valuationMethod == 3 ? 0 : m.hourPrice;
                break;
            case 1:
                unit = m.teamPrice;
                break;
            case 3:
                unit = m.monthPrice;
                quantity = quantity <= 0 ? 1 : quantity;
                break;
            case 2:
                if (customPrice != null) {
                    if (customPrice <= 0) {
                        throw ApiError.fail("请输入自定义价格");
                    }
                    return customPrice;
                }
                if (m.valuationMethod != 3) {
                    throw ApiError.fail("请输入自定义价格");
                }
                unit = m.hourPrice;
                break;
            default:
                throw ApiError.fail("不支持的租赁方式");
        }
        if (unit <= 0) {
            throw ApiError.fail("该设备不支持此租赁方式");
        }
        if (quantity <= 0) {
            throw ApiError.fail("请输入使用时长");
        }
        return BigDecimal.valueOf(unit).multiply(BigDecimal.valueOf(quantity))
                .setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static String quantityDesc(GoodsModel m, int leaseType, double quantity, Long customPrice) {
        switch (leaseType) {
            case 0:
                return number(quantity) + "小时";
            case 1:
                return number(quantity) + "台班";
            case 3:
                return number(quantity <= 0 ? 1 : quantity) + "个月";
            default:
                return customPrice != null ? "自定义价格" : number(quantity) + "台";
        }
    }

    static String valuationText(int leaseType, Long customPrice) {
        switch (leaseType) {
            case 0:
                return "按时间租赁";
            case 1:
                return "按台班租赁";
            case 3:
                return "按月租赁";
            default:
                return customPrice != null ? "自定义价格" : "按车租赁";
        }
    }

    // ---- orders

    Order newOrder(String customerPhone, String goodsId, int leaseType, double quantity, Long customPrice,
                   int payType, String cityCode, String fullAddress, String lat, String lng, String remark,
                   String startDate, String endDate) {
        GoodsModel m = model(goodsId);
        Order o = new Order();
        o.orderId = "KB" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + nextId("");
        o.customerPhone = customerPhone;
        o.goodsId = m.goodsId;
        o.leaseType = leaseType;
        o.quantity = quantity;
        o.customPrice = customPrice;
        o.orderAmount = amountFor(m, leaseType, quantity, customPrice);
        o.cityCode = cityCode;
        o.fullAddress = fullAddress;
        o.lat = lat;
        o.lng = lng;
        o.remark = remark;
        o.payType = payType;
        o.createTime = System.currentTimeMillis();
        o.rentStartDate = startDate;
        o.rentEndDate = endDate;
        orders.put(o.orderId, o);
        return o;
    }

    Customer customer(String phone) {
        Customer c = customers.get(phone);
        if (c == null) {
            // A customer the business names by phone in b/add who was not known yet.
            c = new Customer();
            c.userId = nextId("c");
            c.phone = phone;
            c.name = "客户" + phone.substring(phone.length() - 4);
            c.headUrl = "";
            c.chatUser = "c" + phone;
            customers.put(phone, c);
        }
        return c;
    }

    /** New orders past their deadline close as expired. */
    void expireOrders() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if (o.status == NEW && now > o.matchDeadline) {
                o.status = EXPIRED;
            }
        }
    }

    long workMillis(Order o, long now) {
        return o.workMillis + (o.timingSince > 0 ? now - o.timingSince : 0);
    }

    /**
     * What the work so far is worth: an hourly lease by the clock (capped at the amount paid ahead),
     * every other lease its agreed amount.
     */
    long usedAmount(Order o, long now) {
        if (o.leaseType != 0) {
            return o.orderAmount;
        }
        GoodsModel m = models.get(o.goodsId);
        long byClock = BigDecimal.valueOf(m.hourPrice).multiply(BigDecimal.valueOf(workMillis(o, now)))
                .divide(BigDecimal.valueOf(3600000L), 0, RoundingMode.HALF_UP).longValue();
        return o.payType == 0 ? Math.min(byClock, o.orderAmount) : byClock;
    }

    /** Orders the member may see: its own, and new ones while it takes orders. */
    boolean visible(Order o, Member m) {
        return m.userId.equals(o.receiverId) || (o.status == NEW && m.takeOrderStatus == 0);
    }

    /** An order the member may open: one nobody took yet, or its own. */
    Order order(String orderId, Member m) {
        expireOrders();
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) {
            throw ApiError.fail("订单不存在");
        }
        if (o.receiverId != null && !o.receiverId.equals(m.userId)) {
            throw ApiError.fail("订单已被其他服务商接单");
        }
        return o;
    }

    static String statusDesc(Order o) {
        switch (o.status) {
            case NEW:
                return "待接单";
            case EXPIRED:
                return "已超时";
            case UNPAID:
                return "待支付";
            case SIGN:
                return "待签约";
            case TO_START:
                return "待开始";
            case TIMING:
                return "施工中";
            case PAUSED:
                return "已暂停";
            case DONE:
                return "已完成";
            default:
                return "已取消";
        }
    }

    static String statusFullDesc(Order o) {
        if (o.cancelConfirm) {
            return "客户已申请取消订单，请确认";
        }
        switch (o.status) {
            case NEW:
                return "新订单，请在倒计时结束前接单";
            case EXPIRED:
                return "订单超时未被接单，已关闭";
            case UNPAID:
                return "等待客户支付服务款";
            case SIGN:
                return "请先签订分期服务合同";
            case TO_START:
                return "请按时到达项目地址，右滑开始施工";
            case TIMING:
                return "订单计时中";
            case PAUSED:
                return "订单计时已暂停";
            case DONE:
                return o.payType == 1 && !o.paid ? "订单已完成，等待客户付款" : "订单已完成";
            default:
                return o.cancelType == 1 ? "客户已取消订单" : "服务商已取消订单";
        }
    }

    // ---- wallet

    void addRecord(Member m, int type, long amount, String title, String orderId) {
        WalletRecord r = new WalletRecord();
        r.id = nextId("w");
        r.type = type;
        r.amount = amount;
        r.title = title;
        r.time = System.currentTimeMillis();
        r.orderId = orderId;
        m.records.add(0, r);
    }

    /** A finished order's income reaches the balance once the customer has paid for it. */
    void creditIncome(Order o) {
        Member m = members.get(o.receiverId);
        m.balance += o.used;
        o.incomeSettled = true;
        addRecord(m, 1, o.used, "订单收入(" + o.orderId + ")", o.orderId);
    }

    // ---- paging

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    static int pages(int total, int pageSize) {
        return (total + pageSize - 1) / pageSize;
    }
}
