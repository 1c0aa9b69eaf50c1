// Stand-in for the app's REST server (see RestStandIn): orders, from the customer's new order to
// taking it, the work clock, the customer's code, cancelling, and the business's own orders (b/add).
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class OrderApi {

    private static final int PAGE_SIZE = 10;

    private OrderApi() {
    }

    static void register(RestStandIn s) {
        State st = s.state;

        // -- lists and details
        s.route("POST", "/app/v1/order/b/list", true, r -> {
            st.expireOrders();
            State.Member m = r.member;
            boolean index = Boolean.TRUE.equals(r.bool("index"));
            String keyword = r.str("keyword");
            Integer filter = r.str("status") == null ? null : r.integer("status", 0);
            List<State.Order> newOrders = new ArrayList<>();
            List<State.Order> mine = new ArrayList<>();
            for (State.Order o : st.orders.values()) {
                boolean own = m.userId.equals(o.receiverId);
                if (index) {
                    // The home list: new orders while the business takes orders, and its orders under way.
                    if (o.status == State.NEW && m.takeOrderStatus == 0) {
                        newOrders.add(0, o);
                    } else if (own && active(o)) {
                        mine.add(0, o);
                    }
                } else if (own && inFilter(o, filter) && matches(st, o, keyword)) {
                    mine.add(0, o);
                }
            }
            newOrders.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            mine.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            newOrders.addAll(mine);
            long now = System.currentTimeMillis();
            List<JsonObject> records = new ArrayList<>();
            for (State.Order o : State.page(newOrders, r.page(), PAGE_SIZE)) {
                records.add(listBean(st, o, m, now));
            }
            return Json.obj("total", newOrders.size(), "records", records,
                    "pages", State.pages(newOrders.size(), PAGE_SIZE));
        });
        s.route("GET", "/app/v1/order/b/detail/{orderId}", true, r ->
                detail(st, st.order(r.vars.get("orderId"), r.member), r.member, System.currentTimeMillis()));
        s.route("GET", "/app/v1/order/b/off/{orderId}", true, r -> {
            State.Order o = own(st, r, r.vars.get("orderId"));
            State.Customer c = st.customer(o.customerPhone);
            long now = System.currentTimeMillis();
            long used = o.status == State.DONE ? o.used : st.usedAmount(o, now);
            long refund = o.status == State.DONE ? o.refund : o.paid && o.payType == 0 ? o.orderAmount - used : 0;
            return Json.obj("orderId", o.orderId, "realName", c.name, "phone", c.phone,
                    "easemobUserName", c.chatUser, "startTime", State.minute(o.startTime),
                    "endTime", State.minute(o.completedTime > 0 ? o.completedTime : now),
                    "timeDesc", State.duration(st.workMillis(o, now) / 1000), "orderAmount", State.cny(o.orderAmount),
                    "incomeAmount", State.cny(used), "refundAmount", State.cny(refund), "headUrl", c.headUrl);
        });
        s.route("GET", "/app/v1/order/workTime/{orderId}", true, r -> {
            State.Order o = own(st, r, r.vars.get("orderId"));
            long now = System.currentTimeMillis();
            long total = st.workMillis(o, now) / 1000;
            return Json.obj("orderId", o.orderId, "hour", total / 3600, "minute", total % 3600 / 60,
                    "second", total % 60, "totalSecond", total,
                    "amount", State.toDouble(o.status == State.DONE ? o.used : st.usedAmount(o, now)),
                    "timing", o.timingSince > 0);
        });

        // -- taking orders
        s.route("POST", "/order/take", true, r -> {
            State.Member m = r.member;
            int status = r.integer("takeOrderStatus", 1);
            if (status == 0 && !st.hasApprovedDevice(m, null)) {
                throw ApiError.fail("请先录入设备并等待审核通过");
            }
            if (status != 0 && m.takeOrderStatus == 0 && hasUnfinished(st, m)) {
                throw ApiError.fail("您有尚未处理完成的订单，请先进行处理");
            }
            m.takeOrderStatus = status == 0 ? 0 : 1;
            return null;
        });
        s.route("POST", "/order/take/stop/check", true, r -> hasUnfinished(st, r.member));
        s.route("POST", "/order/rush", true, r -> {
            State.Member m = r.member;
            State.Order o = st.order(r.need("orderId", "订单不存在"), m);
            if (o.status == State.EXPIRED) {
                throw ApiError.fail("订单已超时");
            }
            if (o.status != State.NEW) {
                throw ApiError.fail(o.receiverId == null ? "订单已关闭" : "您已接过该订单");
            }
            if (m.takeOrderStatus != 0) {
                throw ApiError.fail("请先开始接单");
            }
            if (!st.hasApprovedDevice(m, null)) {
                throw ApiError.fail("请先录入设备并等待审核通过");
            }
            o.receiverId = m.userId;
            o.takeTime = System.currentTimeMillis();
            o.status = o.payType == 2 ? State.SIGN : o.paid || o.payType == 1 ? State.TO_START : State.UNPAID;
            return null;
        });
        s.route("POST", "/order/arrive-time/update", true, r -> {
            own(st, r, r.need("orderId", "订单不存在")).arriveTime = System.currentTimeMillis();
            return null;
        });

        // -- the customer's code, start and finish, the work clock
        s.route("POST", "/order/validate-code/send", true, r -> {
            State.Order o = own(st, r, r.need("orderId", "订单不存在"));
            if (o.status != State.TO_START && o.status != State.TIMING && o.status != State.PAUSED) {
                throw ApiError.fail("订单当前状态不需要验证码");
            }
            st.sendSms(o.customerPhone, "order:" + o.orderId);
            return null;
        });
        s.route("POST", "/order/run", true, r -> {
            State.Order o = own(st, r, r.need("orderId", "订单不存在"));
            String code = r.str("validateCode");
            long now = System.currentTimeMillis();
            if (o.cancelConfirm) {
                throw ApiError.fail("客户已申请取消订单，请先处理");
            }
            if (o.status == State.UNPAID) {
                throw ApiError.fail("客户尚未支付服务款，暂无法开始订单");
            }
            if (o.status == State.TO_START) {
                // The app starts with an empty code; a code given is checked.
                if (code != null && !code.isEmpty()) {
                    st.checkSms(o.customerPhone, "order:" + o.orderId, code, true);
                }
                o.status = State.PAUSED;
                o.startTime = now;
                return null;
            }
            if (o.status == State.TIMING || o.status == State.PAUSED) {
                if (code == null || code.isEmpty()) {
                    throw ApiError.fail("请输入客户收到的验证码");
                }
                st.checkSms(o.customerPhone, "order:" + o.orderId, code, true);
                finish(st, o, now);
                return null;
            }
            throw ApiError.fail("订单当前状态不能执行此操作");
        });
        s.route("POST", "/order/work", true, r -> {
            State.Order o = own(st, r, r.need("orderId", "订单不存在"));
            if (o.status != State.TIMING && o.status != State.PAUSED) {
                throw ApiError.fail("订单尚未开始施工");
            }
            long now = System.currentTimeMillis();
            boolean timing = o.timingSince > 0;
            // operationType 1 starts the clock, 0 stops it; without it the call toggles.
            boolean start = r.str("operationType") == null ? !timing : r.integer("operationType", 0) == 1;
            if (start && !timing) {
                o.timingSince = now;
                o.status = State.TIMING;
            } else if (!start && timing) {
                o.workMillis += now - o.timingSince;
                o.timingSince = 0;
                o.status = State.PAUSED;
            }
            return null;
        });
        s.route("POST", "/conference/add", true, r -> {
            State.Order o = own(st, r, r.need("orderId", "订单不存在"));
            o.conferenceId = r.need("conferenceId", "会议号不能为空");
            o.conferencePassword = r.str("password");
            return null;
        });

        // -- cancelling
        s.route("POST", "/order/cancel", true, r -> {
            State.Order o = own(st, r, r.need("orderId", "订单不存在"));
            if (o.status != State.UNPAID && o.status != State.SIGN && o.status != State.TO_START) {
                throw ApiError.fail("订单当前状态不能取消");
            }
            cancel(o, 2);
            return null;
        });
        s.route("POST", "/app/v1/order/cancel/confirm", true, r -> {
            State.Order o = own(st, r, r.need("orderId", "订单不存在"));
            if (!o.cancelConfirm) {
                throw ApiError.fail("客户未申请取消订单");
            }
            cancel(o, 1);
            return null;
        });

        // -- the business's own orders
        s.route("GET", "/order/typeInfo", true, r -> {
            st.model(r.query.get("goodsId"));
            return Json.obj("presetPrice", st.orderTypeInfo.get("presetPrice"),
                    "postPayment", st.orderTypeInfo.get("postPayment"), "type", st.orderTypeInfo.get("types"),
                    "serviceTel", st.orderTypeInfo.get("serviceTel"));
        });
        s.route("POST", "/app/v1/order/priceDesc", true, r -> {
            st.model(r.need("goodsId", "请选择设备"));
            JsonElement tip = st.priceTips.get(String.valueOf(r.integer("type", 0)));
            if (tip == null) {
                return Json.obj("showTips", false, "title", "", "content", "");
            }
            return Json.obj("showTips", true, "title", Json.str(tip.getAsJsonObject(), "title"),
                    "content", Json.str(tip.getAsJsonObject(), "content"));
        });
        s.route("POST", "/app/v1/order/amountCal", true, r -> {
            JsonElement items = r.json().get("items");
            if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
                throw ApiError.fail("请选择设备");
            }
            long sum = 0;
            for (JsonElement e : items.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                sum += State.amountFor(st.model(Json.str(item, "goodsId")), (int) Json.num(item, "type", 0),
                        Json.num(item, "quantity", 0), null);
            }
            return Json.obj("actualAmount", State.cny(sum), "couponGainId", "", "discountAmount", State.cny(0),
                    "shippingFee", State.cny(0));
        });
        s.route("POST", "/app/v1/order/b/add", true, r -> {
            State.Member m = r.member;
            JsonElement goods = r.json().get("goods");
            if (goods == null || !goods.isJsonArray() || goods.getAsJsonArray().size() == 0) {
                throw ApiError.fail("请选择设备");
            }
            JsonObject g = goods.getAsJsonArray().get(0).getAsJsonObject();
            State.GoodsModel model = st.model(Json.str(g, "goodsId"));
            if (!st.hasApprovedDevice(m, model.goodsId)) {
                throw ApiError.fail("该设备尚未审核通过，不能下单");
            }
            int type = (int) Json.num(g, "type", 0);
            double quantity = Json.num(g, "quantity", 0);
            Long price = type == 2 && Json.str(g, "price") != null ? State.cents(Json.num(g, "price", 0)) : null;
            String phone = r.phone("userPhone");
            String lat = r.need("lat", "请选择地址");
            String lng = r.need("lng", "请选择地址");
            int payType = r.integer("payType", 0);
            Calendar start = date(r.str("startDate"), "入场时间");
            Calendar end;
            if (type == 3) {
                end = (Calendar) start.clone();
                end.add(Calendar.MONTH, (int) Math.max(1, Math.ceil(quantity)));
                end.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                end = r.str("endDate") == null ? (Calendar) start.clone() : date(r.str("endDate"), "退场时间");
            }
            if (end.before(start)) {
                throw ApiError.fail("退场时间不能早于入场时间");
            }
            State.City city = st.nearestCity(lat, lng);
            st.customer(phone);
            State.Order o = st.newOrder(phone, model.goodsId, type, quantity, price, payType, city.code,
                    AccountApi.place(st, lat, lng), lat, lng, r.str("remark"),
                    State.day(start.getTimeInMillis()), State.day(end.getTimeInMillis()));
            o.receiverId = m.userId;
            o.takeTime = o.createTime;
            o.matchDeadline = o.createTime;
            o.status = payType == 0 ? State.UNPAID : State.TO_START;
            return Json.obj("orderId", o.orderId);
        });

        // -- figures and the older match endpoints
        s.route("POST", "/order/match/statistics/get", true, r -> {
            st.expireOrders();
            long now = System.currentTimeMillis();
            long work = 0;
            long turnover = 0;
            int done = 0;
            int missed = 0;
            for (State.Order o : st.orders.values()) {
                if (r.member.userId.equals(o.receiverId)) {
                    work += st.workMillis(o, now);
                    if (o.status == State.DONE) {
                        turnover += o.used;
                        done++;
                    }
                } else if (o.status == State.EXPIRED) {
                    missed++;
                }
            }
            return Json.obj("workHours", work / 3600000, "orderAmount", (float) State.toDouble(turnover),
                    "countCompletedOrder", done, "countMissOrder", missed);
        });
        s.route("POST", "/order/match/list/get", true, r -> {
            st.expireOrders();
            List<State.Order> list = new ArrayList<>();
            for (State.Order o : st.orders.values()) {
                if (st.visible(o, r.member)) {
                    list.add(0, o);
                }
            }
            JsonArray out = new JsonArray();
            long now = System.currentTimeMillis();
            for (State.Order o : State.page(list, r.page(), r.pageSize(20))) {
                out.add(matchDetail(st, o, r.member, now));
            }
            return Json.obj("orderMatchRespList", out);
        });
        s.route("POST", "/order/match/detail/get", true, r ->
                matchDetail(st, st.order(r.need("orderId", "订单不存在"), r.member), r.member, System.currentTimeMillis()));
        s.route("POST", "/address/threshold/distance/get", true, r -> st.distanceThreshold);

        // -- customers' comments (no comment is ever made here)
        s.route("POST", "/comment/message/list", true, r -> st.commentLabels);
        s.route("POST", "/comment/info", true, r -> {
            own(st, r, r.need("orderId", "订单不存在"));
            return null;
        });
    }

    // ---- order moves

    private static void finish(State st, State.Order o, long now) {
        if (o.timingSince > 0) {
            o.workMillis += now - o.timingSince;
            o.timingSince = 0;
        }
        o.used = st.usedAmount(o, now);
        o.refund = o.paid && o.payType == 0 ? o.orderAmount - o.used : 0;
        o.status = State.DONE;
        o.completedTime = now;
        State.Member m = st.members.get(o.receiverId);
        m.income += o.used;
        if (o.paid) {
            st.creditIncome(o);
        } else {
            m.settling += o.used;
        }
    }

    private static void cancel(State.Order o, int cancelType) {
        o.status = State.CANCELLED;
        o.cancelType = cancelType;
        o.cancelConfirm = false;
        o.cancelTime = System.currentTimeMillis();
        o.refund = o.paid ? o.orderAmount : 0;
    }

    private static State.Order own(State st, Req r, String orderId) {
        State.Order o = st.order(orderId, r.member);
        if (!r.member.userId.equals(o.receiverId)) {
            throw ApiError.fail("请先接单");
        }
        return o;
    }

    private static boolean active(State.Order o) {
        return o.status == State.UNPAID || o.status == State.SIGN || o.status == State.TO_START || o.status == State.TIMING
                || o.status == State.PAUSED;
    }

    /** The orders tab's filter: 1 not started, 2 under way, 3 finished, none all. */
    private static boolean inFilter(State.Order o, Integer filter) {
        if (filter == null) {
            return true;
        }
        switch (filter) {
            case 1:
                return o.status == State.UNPAID || o.status == State.SIGN || o.status == State.TO_START;
            case 2:
                return o.status == State.TIMING || o.status == State.PAUSED;
            case 3:
                return o.status == State.DONE;
            default:
                return false;
        }
    }

    private static boolean matches(State st, State.Order o, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim();
        State.Customer c = st.customer(o.customerPhone);
        return o.orderId.contains(k) || c.name.contains(k) || c.phone.contains(k) || o.fullAddress.contains(k);
    }

    private static boolean hasUnfinished(State st, State.Member m) {
        for (State.Order o : st.orders.values()) {
            if (m.userId.equals(o.receiverId) && active(o)) {
                return true;
            }
        }
        return false;
    }

    private static Calendar date(String text, String what) {
        Calendar c = Calendar.getInstance();
        if (text == null || text.isEmpty()) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            f.setLenient(false);
            c.setTime(f.parse(text));
            return c;
        } catch (ParseException e) {
            throw ApiError.fail(what + "格式错误");
        }
    }

    // ---- answers

    private static boolean taken(State.Order o, State.Member m) {
        return m.userId.equals(o.receiverId);
    }

    private static long expireSecond(State.Order o, long now) {
        return o.status == State.NEW ? Math.max(0, (o.matchDeadline - now) / 1000) : 0;
    }

    /** The customer's phone is shown in full once the business has taken the order. */
    private static String phone(State.Order o, State.Member m) {
        return taken(o, m) ? o.customerPhone : o.customerPhone.substring(0, 3) + "****" + o.customerPhone.substring(7);
    }

    private static long income(State st, State.Order o, long now) {
        return o.status == State.DONE ? o.used : o.status == State.TIMING || o.status == State.PAUSED
                ? st.usedAmount(o, now) : o.orderAmount;
    }

    /** OrderListBean. */
    private static JsonObject listBean(State st, State.Order o, State.Member m, long now) {
        State.Customer c = st.customer(o.customerPhone);
        return Json.obj("expireTime", o.status == State.NEW ? State.time(o.matchDeadline) : "",
                "expireSecond", expireSecond(o, now), "fullAddress", o.fullAddress,
                "headUrl", c.headUrl, "name", c.name, "orderAmount", State.cny(income(st, o, now)),
                "orderId", o.orderId, "orderStatus", o.status, "orderStatusDesc", State.statusDesc(o),
                "phone", phone(o, m), "easemobUserName", taken(o, m) ? c.chatUser : null,
                "needWriteOff", o.status == State.TIMING || o.status == State.PAUSED);
    }

    /** OrderDetailResponse. */
    private static JsonObject detail(State st, State.Order o, State.Member m, long now) {
        State.Customer c = st.customer(o.customerPhone);
        State.GoodsModel model = st.models.get(o.goodsId);
        JsonArray goods = new JsonArray();
        goods.add(DeviceApi.goodsBean(model, State.quantityDesc(model, o.leaseType, o.quantity, o.customPrice)));
        long work = st.workMillis(o, now) / 1000;
        boolean started = o.startTime > 0;
        return Json.obj("orderId", o.orderId, "expireSecond", expireSecond(o, now),
                "easemobUserName", taken(o, m) ? c.chatUser : "", "phone", phone(o, m),
                "cancelTime", State.time(o.cancelTime),
                "completedTime", o.completedTime > 0 ? State.time(o.completedTime) : null,
                "cancelType", o.cancelType, "createTime", State.time(o.createTime),
                "discountAmount", State.cny(0), "expireTime", State.time(o.matchDeadline), "fee", State.cny(0),
                "fullAddress", o.fullAddress, "goods", goods, "headUrl", c.headUrl, "name", c.name,
                "orderAmount", State.cny(o.orderAmount), "orderStatus", o.status,
                "orderStatusDesc", State.statusDesc(o), "orderStatusFullDesc", State.statusFullDesc(o),
                "paid", o.paid, "paidTime", o.paid ? State.time(o.paidTime) : null, "payType", o.payType,
                "remark", o.remark == null || o.remark.isEmpty() ? null : o.remark,
                "rentEndDate", o.rentEndDate, "rentStartDate", o.rentStartDate, "transportFee", State.cny(0),
                "usedAmount", State.cny(started ? (o.status == State.DONE ? o.used : st.usedAmount(o, now)) : 0),
                "receiverId", o.receiverId, "cityCode", o.cityCode, "cancelConfirm", o.cancelConfirm,
                "workHours", started ? State.duration(work) : null);
    }

    /** OrderDetailProtocol, the older match endpoints' order. */
    private static JsonObject matchDetail(State st, State.Order o, State.Member m, long now) {
        State.Customer c = st.customer(o.customerPhone);
        State.GoodsModel model = st.models.get(o.goodsId);
        String parent = st.categoryParents.get(model.cid);
        String top = parent == null || "0".equals(parent) ? model.cid : parent;
        return Json.obj("fullAddress", o.fullAddress, "orderId", o.orderId, "matchTimeout", o.matchDeadline,
                "realName", c.name, "phone", phone(o, m), "rentHours", o.leaseType == 0 ? (long) o.quantity : 0,
                "orderStatus", o.status, "orderStatusDesc", State.statusDesc(o),
                "matchStatus", o.receiverId == null ? 0 : 1,
                "rentStartTime", day(o.rentStartDate), "rentEndTime", day(o.rentEndDate),
                "goodsModel", model.goodsModel, "goodsDesc", String.join(" ", State.attrTexts(model)),
                "categoryName", st.categoryNames.get(model.cid), "workHours", st.workMillis(o, now) / 3600000,
                "workStatus", o.timingSince > 0 ? 1 : 0, "easeMobUserName", taken(o, m) ? c.chatUser : "",
                "countDownTimer", expireSecond(o, now), "location", st.city(o.cityCode).name,
                "headUrl", c.headUrl, "remark", o.remark == null ? "" : o.remark, "createTime", o.createTime,
                "paytime", o.paidTime, "orderAmount", State.toDouble(o.orderAmount),
                "refund", Json.obj("id", 0, "refundId", "", "orderId", o.orderId,
                        "refundAmount", State.toDouble(o.refund), "refundStatus", o.refund > 0 ? 1 : 0,
                        "refundType", 0, "operateSource", 0),
                "orderWork", Json.obj("startTime", o.startTime, "endTime", o.completedTime),
                "needWriteOff", o.status == State.TIMING || o.status == State.PAUSED,
                "topCategoryId", Integer.parseInt(top), "valuationMethod", model.valuationMethod,
                "quantity", (int) Math.ceil(o.quantity),
                "quantityDesc", State.quantityDesc(model, o.leaseType, o.quantity, o.customPrice),
                "priceDesc", State.priceDesc(model), "valuationMethodStr", State.valuationText(o.leaseType, o.customPrice),
                "actualPayAmount", State.toDouble(o.paid ? o.orderAmount : 0),
                "income", State.toDouble(income(st, o, now)), "orderType", o.leaseType, "discountAmount", 0.0);
    }

    private static long day(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
