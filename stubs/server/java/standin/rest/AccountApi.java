// Stand-in for the app's REST server (see RestStandIn): sign-in, the member's own data, SMS codes,
// notices, settings, version, banners, cities, uploads, location and the e-sign (vais) steps.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registers the account routes on the given RestStandIn. Each handler reads its Req, checks and
 * changes the shared State (members, tokens, SMS codes, files, devices), then returns a JSON body,
 * null for none, or throws ApiError.fail with the message the app shows. Handlers on routes
 * flagged true use r.member or r.token. The sign-in routes end in signIn or login, which issue a
 * token and build the login answer from the member's fields.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(RestStandIn s) {
        State st = s.state;

        // -- codes and sign-in (no token)
        s.route("POST", "/common/sendShortMessage", false, r -> {
            String phone = r.phone("phone");
            int type = r.integer("shortMessageType", 0);
            State.Member m = st.memberByPhone(phone);
            if (type == 1 && m != null) {
                throw ApiError.fail("该手机号已注册，请直接登录");
            }
            if (type == 2 && m == null) {
                throw ApiError.fail("该手机号未注册");
            }
            // Codes are stored per phone and type string, and each later check asks for its own
            // type: 0 for code login, 1 for registration, 2 for password reset, 3 for WeChat
            // binding. Type 1 refuses a registered phone, and type 2 refuses an unregistered one.
            st.sendSms(phone, String.valueOf(type));
            return null;
        });
        s.route("POST", "/member/passwordLogin", false, r -> {
            String phone = r.phone("phone");
            String password = r.need("password", "请输入密码");
            State.Member m = st.memberByPhone(phone);
            if (m == null) {
                throw ApiError.fail("该手机号未注册");
            }
            if (m.password == null) {
                throw ApiError.fail("该账号未设置密码，请使用验证码登录");
            }
            if (!m.password.equals(password)) {
                throw ApiError.fail("账号或密码错误");
            }
            return signIn(st, m, r);
        });
        s.route("POST", "/member/validateCodeLogin", false, r -> {
            String phone = r.phone("phone");
            st.checkSms(phone, "0", r.need("validateCode", "请输入验证码"), true);
            State.Member m = st.memberByPhone(phone);
            return signIn(st, m == null ? st.register(phone) : m, r);
        });
        s.route("POST", "/app/v1/login/quick", false, r -> {
            String token = r.need("token", "一键登录失败，请使用其他方式登录");
            // Only a token of the form onekey- followed by 11 digits starting with 1 passes; for
            // example, onekey-13000000000 gives that phone. An unknown phone is registered on the
            // spot.
            String phone = token.startsWith("onekey-") ? token.substring(7) : "";
            if (!phone.matches("1\\d{10}")) {
                throw ApiError.fail("一键登录失败，请使用其他方式登录");
            }
            State.Member m = st.memberByPhone(phone);
            return signIn(st, m == null ? st.register(phone) : m, r);
        });
        s.route("POST", "/app/v1/login/wechat", false, r -> {
            String user = weChatUser(r.need("code", "微信授权失败"));
            for (State.Member m : st.members.values()) {
                if (user.equals(m.wechatUser)) {
                    return signIn(st, m, r);
                }
            }
            // Not bound yet: no unionId and no token, so the app asks for a phone to bind.
            return Json.obj("token", null, "userId", null, "phone", null, "needSetPassword", false,
                    "projectId", null, "easeMobDto", null, "unionId", null, "authStatus", 0,
                    "thirdPlatformUserDTO", null);
        });
        s.route("POST", "/app/v1/login/wechat/bind", false, r -> {
            String user = weChatUser(r.need("code", "微信授权失败"));
            String phone = r.phone("phone");
            st.checkSms(phone, "3", r.need("verifyCode", "请输入验证码"), true);
            State.Member m = st.memberByPhone(phone);
            if (m == null) {
                m = st.register(phone);
            } else if (m.wechatUser != null && !m.wechatUser.equals(user)) {
                throw ApiError.fail("该手机号已绑定其他微信");
            }
            m.wechatUser = user;
            return signIn(st, m, r);
        });
        s.route("POST", "/member/add", false, r -> {
            String phone = r.phone("phone");
            String password = r.need("password", "请输入密码");
            if (st.memberByPhone(phone) != null) {
                throw ApiError.fail("该手机号已注册，请直接登录");
            }
            if (!password.equals(r.str("confirmPassword"))) {
                throw ApiError.fail("两次输入的密码不一致");
            }
            checkPassword(password);
            st.checkSms(phone, "1", r.need("validateCode", "请输入验证码"), true);
            st.register(phone).password = password;
            return null;
        });
        s.route("POST", "/member/valid/code", false, r -> {
            st.checkSms(r.phone("phone"), String.valueOf(r.integer("type", 0)), r.need("code", "请输入验证码"), false);
            return null;
        });
        s.route("POST", "/member/forgotPassword", false, r -> {
            String phone = r.phone("phone");
            String password = r.need("confirmPassword", "请输入新密码");
            State.Member m = registered(st, phone);
            checkPassword(password);
            st.checkSms(phone, "2", r.need("validateCode", "请输入验证码"), true);
            m.password = password;
            return null;
        });
        s.route("POST", "/member/init/password", false, r -> {
            String phone = r.phone("phone");
            String password = r.need("password", "请输入新密码");
            State.Member m = registered(st, phone);
            checkPassword(password);
            st.checkSms(phone, String.valueOf(r.integer("type", 2)), r.need("code", "请输入验证码"), true);
            m.password = password;
            return login(st, m, st.issueToken(m));
        });

        // -- the signed-in member
        s.route("POST", "/member/logout", true, r -> {
            st.tokens.remove(r.token);
            return null;
        });
        s.route("POST", "/member/getPersonalInformation", true, r -> userInfo(st, r.member));
        s.route("POST", "/member/update", true, r -> {
            State.Member m = r.member;
            String headUrl = r.str("headUrl");
            // An id that names a stored upload becomes its base/files/ address; any other value is
            // kept as sent.
            if (headUrl != null && !headUrl.isEmpty()) {
                // The app sends the upload's attachmentId here.
                m.headUrl = st.files.containsKey(headUrl) ? st.base + "/files/" + headUrl : headUrl;
            }
            if (r.str("sex") != null) {
                m.sex = r.integer("sex", m.sex);
            }
            if (r.str("userType") != null) {
                m.userType = r.integer("userType", m.userType);
            }
            return null;
        });
        s.route("POST", "/member/updatePassword", true, r -> {
            State.Member m = r.member;
            String old = r.need("oldPassword", "请输入原密码");
            String password = r.need("newPassword", "请输入新密码");
            if (m.password == null || !m.password.equals(old)) {
                throw ApiError.fail("原密码错误");
            }
            if (!password.equals(r.str("confirmNewPassword"))) {
                throw ApiError.fail("两次输入的密码不一致");
            }
            checkPassword(password);
            m.password = password;
            return null;
        });
        s.route("POST", "/member/idCardCheck", true, r -> {
            State.Member m = r.member;
            String idCard = r.need("idCard", "请输入身份证号").toUpperCase();
            String name = r.need("name", "请输入真实姓名");
            if (!validIdCard(idCard)) {
                return Json.obj("status", false, "msg", "身份证号码格式不正确");
            }
            for (State.Member other : st.members.values()) {
                if (other != m && idCard.equals(other.idCard)) {
                    return Json.obj("status", false, "msg", "该身份证已被其他账号认证");
                }
            }
            m.idCard = idCard;
            m.realName = name;
            m.authStatus = 1;
            if (m.registerStep == 1) {
                m.registerStep = 2;
            }
            return Json.obj("status", true, "msg", "认证成功");
        });
        s.route("POST", "/member/account/easemob", true, r -> easeMob(r.member));
        s.route("POST", "/member/register/step", true, r -> Json.obj("step", r.member.registerStep));
        s.route("POST", "/member/account/upload/machine-id", true, r -> {
            r.member.machineId = r.need("machineId", "machineId不能为空");
            return null;
        });
        s.route("POST", "/app/v1/setting/notify", true, r -> {
            Boolean all = r.bool("allNotify");
            Boolean info = r.bool("infoNotify");
            if (all != null) {
                r.member.allNotify = all;
            }
            if (info != null) {
                r.member.infoNotify = info;
            }
            return Json.obj("allNotify", r.member.allNotify, "infoNotify", r.member.infoNotify);
        });

        // -- notices
        s.route("POST", "/message/getMessages", true, r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : st.notices) {
                JsonObject n = e.getAsJsonObject();
                String id = Json.str(n, "messageId");
                all.add(Json.obj("messageId", id, "messageContent", Json.str(n, "messageContent"),
                        "readStatus", r.member.readNotices.contains(id) ? 1 : 0,
                        "sysUpdateTime", st.startedAt - (long) (Json.num(n, "minutesAgo", 0) * 60000)));
            }
            // Each time is startedAt minus minutesAgo minutes (5 minutes ago is startedAt - 300000
            // ms), so the notices are sorted newest first before being paged.
            all.sort((a, b) -> Long.compare(b.get("sysUpdateTime").getAsLong(), a.get("sysUpdateTime").getAsLong()));
            return Json.obj("total", all.size(), "messageRespList", Json.arr(State.page(all, r.page(), r.pageSize(10))));
        });
        s.route("POST", "/message/updateReadStatus", true, r -> {
            JsonElement ids = r.json().get("messageIdList");
            if (ids != null) {
                // A list of ids: anything but a JSON array is refused, as the server's list field does.
                for (JsonElement id : ids.getAsJsonArray()) {
                    r.member.readNotices.add(id.getAsString());
                }
            }
            return null;
        });

        // -- app version, config, banners
        s.route("POST", "/version/get", false, r -> Json.obj(
                "version", st.version.get("version").getAsInt(),
                "minVersion", st.version.get("minVersion").getAsInt(),
                "enforceStatus", st.version.get("enforceStatus").getAsInt(),
                "versionDesc", Json.str(st.version, "versionDesc"),
                "downloadLinks", st.base + "/files/" + Json.str(st.version, "file")));
        s.route("GET", "/app/v1/index/log", true, r -> {
            String version = r.query.get("version");
            r.member.reportedVersion = version;
            // A missing or non-numeric version makes parseInt throw NumberFormatException, which
            // is answered with the version error.
            try {
                if (Integer.parseInt(version) < st.version.get("minVersion").getAsInt()) {
                    throw ApiError.fail("当前版本已停用，请升级到最新版本");
                }
            } catch (NumberFormatException e) {
                throw ApiError.fail("版本号有误");
            }
            return null;
        });
        s.route("GET", "/app/v1/index/b/cfg", true, r -> st.appConfig);
        s.route("GET", "/app/v1/banner", false, r -> {
            JsonArray out = new JsonArray();
            String source = r.query.get("source");
            for (JsonElement e : st.banners) {
                JsonObject b = e.getAsJsonObject();
                if (source == null || source.equals(Json.str(b, "source"))) {
                    out.add(Json.obj("imgUrl", Json.str(b, "imgUrl"), "url", Json.str(b, "url")));
                }
            }
            return out;
        });

        // -- cities and location
        s.route("POST", "/city/code", true, r -> {
            Double lat = r.dbl("lat");
            Double lng = r.dbl("lng");
            if (lat == null || lng == null) {
                throw ApiError.fail("定位失败");
            }
            State.City c = st.nearestCity(lat, lng);
            return Json.obj("code", c.code, "name", c.name, "initial", c.init);
        });
        s.route("GET", "/city/list", true, r -> {
            JsonArray hot = new JsonArray();
            Map<String, JsonArray> groups = new TreeMap<>();
            for (State.City c : st.cities) {
                JsonObject bean = Json.obj("code", c.code, "name", c.name, "initial", c.init);
                if (c.hot) {
                    hot.add(bean);
                }
                groups.computeIfAbsent(c.init, k -> new JsonArray()).add(bean);
            }
            JsonArray cityList = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                cityList.add(Json.obj("init", g.getKey(), "cities", g.getValue()));
            }
            return Json.obj("hot", hot, "cityList", cityList);
        });
        s.route("POST", "/position/upload", true, r -> {
            State.Member m = r.member;
            m.lastLng = r.need("longitude", "定位失败");
            m.lastLat = r.need("dimension", "定位失败");
            State.Device d = st.devices.get(r.str("targetId"));
            if (d != null && d.ownerId.equals(m.userId)) {
                d.latestLocation = place(st, m.lastLat, m.lastLng);
            }
            return null;
        });
        s.route("POST", "/address/last/get", true, r ->
                r.member.lastLat == null ? null : Json.obj("fullAddress", place(st, r.member.lastLat, r.member.lastLng)));

        // -- uploads
        s.route("POST", "/attachment/upload", true, r -> {
            RestStandIn.FilePart part = RestStandIn.filePart(r, "fileName");
            if (part == null || part.bytes.length == 0) {
                throw ApiError.fail("请选择要上传的文件");
            }
            State.Upload u = new State.Upload();
            String name = part.filename == null ? "" : part.filename;
            int dot = name.lastIndexOf('.');
            // The id keeps the file's last extension, lowercased: photo.JPG gets .jpg after the
            // new id, and a name without a dot gets no extension.
            u.id = st.nextId("a") + (dot < 0 ? "" : name.substring(dot).toLowerCase());
            u.bytes = part.bytes;
            u.contentType = part.contentType;
            st.files.put(u.id, u);
            return Json.obj("attachmentId", u.id, "msg", st.base + "/files/" + u.id);
        });

        // -- e-sign account for instalment orders (vais)
        s.route("POST", "/vais/createPersonalAccount", true, r -> {
            State.Member m = r.member;
            String name = r.need("name", "用户名不能为空");
            String idNo = r.need("idNo", "身份证号不能为空").toUpperCase();
            if (!validIdCard(idNo)) {
                throw ApiError.fail("身份证号码格式不正确");
            }
            m.esignName = name;
            m.esignIdNo = idNo;
            if (m.esignAccountId == null) {
                m.esignAccountId = st.nextId("es");
            }
            return Json.obj("url", signUrl(st, m));
        });
        s.route("POST", "/vais/merchantSynthesize", true, r -> {
            State.Member m = r.member;
            return Json.obj("account", m.esignAccountId != null, "autonym", autonym(m),
                    "url", m.esignAccountId == null ? "" : signUrl(st, m));
        });
        s.route("POST", "/vais/authority", true, r -> {
            State.Member m = r.member;
            return Json.obj("show", !(m.esignAccountId != null && autonym(m)), "userSource", 2);
        });
    }

    /** The WeChat user a login code stands for (WeChat would tell the real server): codes read "<user>.<n>". */
    private static String weChatUser(String code) {
        int dot = code.lastIndexOf('.');
        // Takes everything before the last dot: alice.7 gives alice, a.b.7 gives a.b, and a code
        // with no dot, or with its only dot at the start, is returned whole.
        return dot > 0 ? code.substring(0, dot) : code;
    }

    // ---- answers

    private static Object signIn(State st, State.Member m, Req r) {
        if (r.str("lat") != null && r.str("lng") != null) {
            m.lastLat = r.str("lat");
            m.lastLng = r.str("lng");
        }
        return login(st, m, st.issueToken(m));
    }

    /** LoginProtocol. */
    static JsonObject login(State st, State.Member m, String token) {
        return Json.obj("token", token, "userId", m.userId, "phone", m.phone,
                "needSetPassword", m.password == null, "projectId", null, "easeMobDto", easeMob(m),
                "unionId", m.wechatUser == null ? null : "wx_" + m.wechatUser,
                "authStatus", m.authStatus, "thirdPlatformUserDTO", thirdPlatform(m));
    }

    static JsonObject easeMob(State.Member m) {
        return Json.obj("userName", m.chatUser, "uuId", m.chatUuid, "password", m.chatPassword);
    }

    /** The payment provider's member account: null before the wallet is opened; authStatus 1 once the phone is bound. */
    static JsonObject thirdPlatform(State.Member m) {
        return m.walletOpened ? Json.obj("authStatus", m.walletAuthStatus, "contractNo", m.contractNo) : null;
    }

    /** UserInfoProtocol. */
    static JsonObject userInfo(State st, State.Member m) {
        return Json.obj("userId", m.userId, "phone", m.phone, "realName", m.realName, "idCard", m.idCard,
                "headUrl", m.headUrl, "sex", m.sex, "authStatus", m.authStatus,
                "allNotify", m.allNotify, "infoNotify", m.infoNotify,
                "goodsRealAuditStatus", st.deviceAuditStatus(m),
                "goodsStatus", st.hasApprovedDevice(m, null) ? 1 : 0,
                "takeOrderStatus", m.takeOrderStatus,
                "thirdPlatformUserDTO", thirdPlatform(m),
                "createTime", m.createTime / 1000);
    }

    private static State.Member registered(State st, String phone) {
        State.Member m = st.memberByPhone(phone);
        if (m == null) {
            throw ApiError.fail("该手机号未注册");
        }
        return m;
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 18) {
            throw ApiError.fail("密码仅支持6-18位数字+字母组合");
        }
    }

    /** 18 characters, 17 digits and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted digit sum mod 11 picks the expected last character: remainder 0 wants 1,
        // remainder 2 wants X, and remainder 10 wants 2. The X must be upper-case, and both routes
        // here uppercase the input first.
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** The e-sign identity is verified when it matches the member's real-name check. */
    private static boolean autonym(State.Member m) {
        return m.esignIdNo != null && m.authStatus == 1 && m.esignIdNo.equals(m.idCard);
    }

    private static String signUrl(State st, State.Member m) {
        // A signing address carries its own query, as an e-sign service's does.
        return st.base + "/vais/sign?accountId=" + m.esignAccountId + "&userId=" + m.userId;
    }

    static String place(State st, String lat, String lng) {
        State.City c = st.nearestCity(lat, lng);
        return c.name + "（" + lat + "," + lng + "）";
    }
}
