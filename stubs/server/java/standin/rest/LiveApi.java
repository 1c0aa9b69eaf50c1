// Stand-in for the app's REST server (see RestStandIn): the construction live mode of an account
// linked to a merchant's device: the link, temporary conferences, and work records per day.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class LiveApi {

    // tempType values of /conference/temp/operate.
    private static final int STOP = 2;
    private static final int START = 3;
    private static final int END = 4;

    private LiveApi() {
    }

    static void register(RestStandIn s) {
        State st = s.state;

        // -- the link to a merchant's device
        s.route("POST", "/device/associate/merchant", true, r -> {
            State.Association a = latest(st, r.member);
            if (a == null) {
                // No link: associateId null tells the app no device is bound.
                return Json.obj("associateId", null, "targetUserName", null, "targetPhone", null,
                        "deviceCategory", null, "deviceTag", null, "associateStatus", 0);
            }
            return Json.obj("associateId", a.associateId, "targetUserName", a.merchantName,
                    "targetPhone", a.merchantPhone, "deviceCategory", a.deviceCategory, "deviceTag", a.deviceTag,
                    "associateStatus", a.status);
        });
        s.route("POST", "/device/associate/confirm", true, r -> {
            State.Association a = st.associations.get(r.need("associateId", "关联信息不存在"));
            if (a == null || !a.operatorId.equals(r.member.userId)) {
                throw ApiError.fail("关联信息不存在");
            }
            if (a.status != 1) {
                throw ApiError.fail("关联请求已处理");
            }
            a.status = 2;
            return null;
        });
        s.route("POST", "/conference/associate/info", true, r -> {
            State.Association a = latest(st, r.member);
            if (a == null || a.status != 2) {
                return null;
            }
            return Json.obj("headUrl", a.merchantHeadUrl,
                    "createName", a.merchantName == null ? a.merchantPhone : a.merchantName, "phone", a.merchantPhone);
        });

        // -- temporary conferences and the work clock
        s.route("POST", "/conference/temp/add", true, r -> {
            State.TempConference c = conference(st, r.member, r.need("conferenceId", "会议号不能为空"));
            c.password = r.str("password");
            return c.id;
        });
        s.route("POST", "/conference/temp/operate", true, r -> {
            State.Member m = r.member;
            State.TempConference c = st.conferences.get(r.need("tempConferenceId", "直播不存在"));
            if (c == null || !c.userId.equals(m.userId)) {
                throw ApiError.fail("直播不存在");
            }
            int type = r.integer("tempType", 0);
            if (type == START) {
                if (!m.working) {
                    entry(m, c, START);
                    m.working = true;
                }
            } else if (type == STOP || type == END) {
                if (m.working) {
                    entry(m, c, type);
                    m.working = false;
                } else if (type == END && !m.liveEntries.isEmpty()) {
                    // Ending after a pause: that pause was the end of the work.
                    State.LiveEntry last = m.liveEntries.get(m.liveEntries.size() - 1);
                    if (last.tempType == STOP) {
                        last.tempType = END;
                    }
                }
                c.ended |= type == END;
            } else {
                throw ApiError.fail("操作类型错误");
            }
            return c.id;
        });
        s.route("POST", "/conference/temp/heartbeat", true, r -> {
            // The app beats as soon as it joined, in parallel with its temp/add.
            conference(st, r.member, r.need("conferenceId", "直播不存在")).lastHeartbeat = System.currentTimeMillis();
            return null;
        });
        s.route("POST", "/conference/temp/current/time", true, r -> {
            if (!r.member.working) {
                return null;
            }
            Long today = perDay(r.member).get(State.day(System.currentTimeMillis()));
            return today == null ? 0L : today;
        });
        s.route("POST", "/conference/temp/total/time", true, r -> {
            Map<String, Long> days = perDay(r.member);
            long total = 0;
            for (long seconds : days.values()) {
                total += seconds;
            }
            return Json.obj("totalTime", total, "createDate", days.isEmpty() ? "" : days.keySet().iterator().next());
        });
        s.route("POST", "/conference/temp/list", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Long> d : perDay(r.member).entrySet()) {
                out.add(0, Json.obj("timeLength", d.getValue(), "createDate", d.getKey()));
            }
            return Json.arr(out);
        });
        s.route("POST", "/conference/temp/info", true, r -> {
            State.Member m = r.member;
            String date = r.need("createDate", "请选择日期");
            long now = System.currentTimeMillis();
            Map<String, JsonArray> byConference = new LinkedHashMap<>();
            List<State.LiveEntry> entries = m.liveEntries;
            for (int i = 0; i < entries.size(); i++) {
                State.LiveEntry e = entries.get(i);
                if (!State.day(e.time).equals(date)) {
                    continue;
                }
                // How long this state (working or paused) lasted: up to the next entry, or now.
                long until = i + 1 < entries.size() ? entries.get(i + 1).time : e.tempType == START ? now : e.time;
                byConference.computeIfAbsent(e.tempConferenceId, k -> new JsonArray()).add(Json.obj(
                        "tempConferenceId", e.tempConferenceId, "tempType", e.tempType,
                        "timeLength", (until - e.time) / 1000, "createTime", e.time / 1000));
            }
            JsonArray list = new JsonArray();
            for (JsonArray items : byConference.values()) {
                list.add(Json.obj("list", items));
            }
            return Json.obj("headUrl", m.headUrl == null ? "" : m.headUrl,
                    "createName", m.realName == null ? m.phone : m.realName, "createDate", date, "list", list);
        });
    }

    /** The member's temporary conference for a joined conference id, made on first mention. */
    private static State.TempConference conference(State st, State.Member m, String conferenceId) {
        for (State.TempConference c : st.conferences.values()) {
            if (c.userId.equals(m.userId) && c.conferenceId.equals(conferenceId)) {
                return c;
            }
        }
        State.TempConference c = new State.TempConference();
        c.id = st.nextId("tc");
        c.userId = m.userId;
        c.conferenceId = conferenceId;
        c.createTime = System.currentTimeMillis();
        st.conferences.put(c.id, c);
        return c;
    }

    private static State.Association latest(State st, State.Member m) {
        State.Association found = null;
        for (State.Association a : st.associations.values()) {
            if (a.operatorId.equals(m.userId)) {
                found = a;
            }
        }
        return found;
    }

    private static void entry(State.Member m, State.TempConference c, int type) {
        State.LiveEntry e = new State.LiveEntry();
        e.tempConferenceId = c.id;
        e.tempType = type;
        e.time = System.currentTimeMillis();
        m.liveEntries.add(e);
    }

    /** Seconds worked per day (the day a stretch of work began), oldest day first. */
    private static Map<String, Long> perDay(State.Member m) {
        Map<String, Long> days = new TreeMap<>();
        long now = System.currentTimeMillis();
        Long since = null;
        for (State.LiveEntry e : m.liveEntries) {
            if (e.tempType == START) {
                since = e.time;
            } else if (since != null) {
                days.merge(State.day(since), (e.time - since) / 1000, Long::sum);
                since = null;
            }
        }
        if (since != null) {
            days.merge(State.day(since), (now - since) / 1000, Long::sum);
        }
        return days;
    }
}
