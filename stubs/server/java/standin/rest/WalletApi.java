// Stand-in for the app's REST server (see RestStandIn): the wallet (open, bind the phone), its
// balance and records, bank cards and withdrawals.
package standin.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WalletApi {

    private WalletApi() {
    }

    static void register(RestStandIn s) {
        State st = s.state;

        // -- opening the wallet
        s.route("POST", "/wallet/add", true, r -> {
            State.Member m = r.member;
            if (m.walletOpened) {
                // The app treats this exact message as "already open" and goes on.
                throw ApiError.fail("重复开通钱包功能");
            }
            if (m.authStatus != 1) {
                throw ApiError.fail("请先完成实名认证");
            }
            m.walletOpened = true;
            m.walletAuthStatus = 0;
            return null;
        });
        s.route("POST", "/wallet/send/code", true, r -> {
            opened(r.member);
            st.sendSms(r.member.phone, "wallet");
            return null;
        });
        s.route("POST", "/wallet/phoneRealName/bindValidate", true, r -> {
            State.Member m = opened(r.member);
            if (!m.userId.equals(r.str("userId"))) {
                throw ApiError.fail("用户信息不一致");
            }
            st.checkSms(m.phone, "wallet", r.need("verificationCode", "请输入验证码"), true);
            m.walletAuthStatus = 1;
            if (m.registerStep < 3) {
                m.registerStep = 3;
            }
            return null;
        });

        // -- balance and records
        s.route("GET", "/app/v1/wallet/record", true, r -> Json.obj("amount", State.money2(r.member.balance),
                "income", State.money2(r.member.income), "withdrawAmount", State.money2(r.member.withdrawn)));
        s.route("POST", "/wallet/income/all", true, r -> State.toDouble(r.member.income));
        s.route("POST", "/wallet/settle/in", true, r -> State.toDouble(r.member.settling));
        s.route("POST", "/wallet/withdraw/can/amount", true, r -> State.toDouble(r.member.balance));
        s.route("POST", "/app/v1/wallet/record/list", true, r -> recordList(r));
        s.route("POST", "/wallet/record/details", true, r -> recordList(r));
        s.route("POST", "/wallet/withdraw/record/list", true, r -> {
            List<State.WalletRecord> page = State.page(r.member.records, r.page(), r.pageSize(12));
            Map<String, List<State.WalletRecord>> months = new LinkedHashMap<>();
            for (State.WalletRecord w : page) {
                months.computeIfAbsent(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(w.time)),
                        k -> new ArrayList<>()).add(w);
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, List<State.WalletRecord>> month : months.entrySet()) {
                long monthAmount = 0;
                JsonArray grouped = new JsonArray();
                for (State.WalletRecord w : month.getValue()) {
                    long signed = w.type == 1 ? w.amount : -w.amount;
                    monthAmount += signed;
                    JsonArray items = new JsonArray();
                    items.add(Json.obj("id", 0, "walletRecordId", w.id, "walletId", r.member.userId,
                            "userId", r.member.userId, "recordAmount", State.toDouble(w.amount),
                            "walletAmout", State.toDouble(r.member.balance), "serviceFee", 0.0, "rate", 0.0,
                            "recordType", w.type, "recordStatus", 1, "deleteStatus", 0, "remark", w.title,
                            "completedTime", w.time, "createTime", w.time, "sysUpdateTime", State.time(w.time)));
                    grouped.add(Json.obj("amount", State.toDouble(signed), "completedTimeStr", State.minute(w.time),
                            "completedTime", w.time, "orderId", w.orderId, "walletRecordList", items));
                }
                out.add(Json.obj("month", month.getKey(), "monthAmount", State.toDouble(monthAmount),
                        "groupedWithdrawRecordDtoList", grouped));
            }
            return Json.obj("total", r.member.records.size(), "withdrawRecordDtoList", out);
        });

        // -- bank cards
        s.route("POST", "/wallet/cardBin/get", true, r -> Json.obj("cardType",
                bin(st, r.need("cardNo", "请输入银行卡号")).get("cardType").getAsInt()));
        s.route("POST", "/wallet/bankCard/add", true, r -> {
            State.Member m = opened(r.member);
            String bankNo = r.need("bankNo", "请输入银行卡号").replace(" ", "");
            JsonObject bin = bin(st, bankNo);
            if (bin.get("cardType").getAsInt() != 1) {
                throw ApiError.fail("暂不支持添加信用卡");
            }
            for (State.Card c : m.cards) {
                if (c.bankCardNo.equals(bankNo)) {
                    throw ApiError.fail("该银行卡已绑定");
                }
            }
            State.PendingCard p = new State.PendingCard();
            p.tranceNum = st.nextId("tr");
            p.userId = m.userId;
            p.bankNo = bankNo;
            p.bankName = Json.str(bin, "bankName");
            p.cardType = 1;
            p.phone = r.phone("phone");
            p.idCard = r.need("idCard", "请输入持卡人身份证号");
            p.holder = r.need("userName", "请输入持卡人姓名");
            st.pendingCards.put(p.tranceNum, p);
            st.sendSms(p.phone, "card:" + p.tranceNum);
            // The app reads this data as a JSON text and parses it itself.
            return Json.GSON.toJson(Json.obj("bankName", p.bankName, "cardType", String.valueOf(p.cardType),
                    "tranceNum", p.tranceNum));
        });
        s.route("POST", "/wallet/bankCard/add/confirm", true, r -> {
            State.Member m = opened(r.member);
            State.PendingCard p = st.pendingCards.get(r.need("tranceNum", "请重新获取验证码"));
            if (p == null || !p.userId.equals(m.userId) || !p.bankNo.equals(r.str("bankNo"))) {
                throw ApiError.fail("请重新获取验证码");
            }
            st.checkSms(p.phone, "card:" + p.tranceNum, r.need("verificationCode", "请输入验证码"), true);
            st.pendingCards.remove(p.tranceNum);
            State.Card c = new State.Card();
            c.bankCardId = st.nextId("bc");
            c.bankCardNo = p.bankNo;
            c.bankName = p.bankName;
            c.cardType = p.cardType;
            c.phone = p.phone;
            c.idCard = p.idCard;
            c.holder = p.holder;
            m.cards.add(c);
            if (m.defaultCardId.isEmpty()) {
                m.defaultCardId = c.bankCardId;
            }
            return null;
        });
        s.route("POST", "/wallet/bankCard/list/get", true, r -> {
            JsonArray list = new JsonArray();
            for (State.Card c : r.member.cards) {
                list.add(Json.obj("bankCardId", c.bankCardId, "bankCardNo", c.bankCardNo, "bankName", c.bankName,
                        "cardType", c.cardType, "defaultBank", c.bankCardId.equals(r.member.defaultCardId),
                        "phone", c.phone));
            }
            return Json.obj("bankCardVOList", list);
        });
        s.route("POST", "/wallet/bankCard/default/get", true, r -> Json.obj("bankCardId", r.member.defaultCardId));
        s.route("POST", "/wallet/bankCard/default/update", true, r -> {
            r.member.defaultCardId = card(r.member, r.str("bankCardId")).bankCardId;
            return null;
        });
        s.route("POST", "/wallet/bankCard/status/update", true, r -> {
            State.Member m = r.member;
            State.Card c = card(m, r.str("bankCardId"));
            m.cards.remove(c);
            if (c.bankCardId.equals(m.defaultCardId)) {
                m.defaultCardId = m.cards.isEmpty() ? "" : m.cards.get(0).bankCardId;
            }
            return null;
        });

        // -- withdrawals
        s.route("POST", "/wallet/rate/fee", true, r -> Json.obj("rate", State.toDouble(st.withdrawFee)));
        s.route("POST", "/wallet/withdraw/add", true, r -> {
            State.Member m = opened(r.member);
            Double amount = r.dbl("recordAmount");
            if (amount == null || amount <= 0) {
                throw ApiError.fail("提现金额不能为0");
            }
            long cents = State.cents(amount);
            if (cents > m.balance || m.balance < st.withdrawFee) {
                throw ApiError.fail("可提现金额不足");
            }
            if (cents <= st.withdrawFee) {
                throw ApiError.fail("提现金额需大于手续费");
            }
            State.Card c = card(m, r.str("withdrawBankCardId"));
            State.Withdrawal w = new State.Withdrawal();
            w.bizOrderNo = st.nextId("wd");
            w.tradeNo = st.nextId("tn");
            w.userId = m.userId;
            w.amount = cents;
            w.fee = st.withdrawFee;
            w.cardId = c.bankCardId;
            st.withdrawals.put(w.bizOrderNo, w);
            st.sendSms(c.phone, "withdraw:" + w.bizOrderNo);
            return Json.obj("bizOrderNo", w.bizOrderNo, "tradeNo", w.tradeNo);
        });
        s.route("POST", "/pay/confirm", true, r -> {
            State.Member m = r.member;
            if (r.integer("tradeType", 0) != 3) {
                throw ApiError.fail("不支持的交易类型");
            }
            State.Withdrawal w = st.withdrawals.get(r.need("bizOrderNo", "订单号不能为空"));
            if (w == null || !w.userId.equals(m.userId) || w.done) {
                throw ApiError.fail("提现订单不存在");
            }
            State.Card c = card(m, w.cardId);
            st.checkSms(c.phone, "withdraw:" + w.bizOrderNo, r.need("verificationCode", "请输入验证码"), true);
            if (w.amount > m.balance) {
                throw ApiError.fail("可提现金额不足");
            }
            w.done = true;
            m.balance -= w.amount;
            m.withdrawn += w.amount;
            st.addRecord(m, 2, w.amount, "提现到" + c.bankName + "(" + c.bankCardNo.substring(c.bankCardNo.length() - 4)
                    + ")，手续费" + State.yuan(w.fee) + "元", null);
            return null;
        });
        s.route("POST", "/pay/order/status", true, r -> {
            String no = r.str("bizOrderNo") != null ? r.str("bizOrderNo") : r.str("orderId");
            State.Withdrawal w = no == null ? null : st.withdrawals.get(no);
            if (w == null || !w.userId.equals(r.member.userId)) {
                throw ApiError.fail("订单不存在");
            }
            return Json.obj("orderId", w.bizOrderNo, "orderStatus", w.done ? 1 : 0);
        });
    }

    /** WalletListProtocol: records newest first, all or one type (1 income, 2 withdrawal). */
    private static JsonObject recordList(Req r) {
        Integer type = r.str("type") == null ? null : r.integer("type", 0);
        List<JsonObject> all = new ArrayList<>();
        for (State.WalletRecord w : r.member.records) {
            if (type == null || type == w.type) {
                all.add(Json.obj("amount", (w.type == 1 ? "+" : "-") + State.money2(w.amount),
                        "createTime", State.minute(w.time), "title", w.title, "type", w.type));
            }
        }
        return Json.obj("records", Json.arr(State.page(all, r.page(), r.pageSize(10))));
    }

    private static State.Member opened(State.Member m) {
        if (!m.walletOpened) {
            throw ApiError.fail("请先开通钱包");
        }
        return m;
    }

    private static State.Card card(State.Member m, String bankCardId) {
        for (State.Card c : m.cards) {
            if (c.bankCardId.equals(bankCardId)) {
                return c;
            }
        }
        throw ApiError.fail("银行卡不存在");
    }

    /** The seed's bank BIN entry for a card number, or an error for a number it does not know. */
    private static JsonObject bin(State st, String cardNo) {
        String digits = cardNo.replace(" ", "");
        if (digits.matches("\\d{15,19}")) {
            for (JsonElement e : st.bankBins) {
                JsonObject b = e.getAsJsonObject();
                if (digits.startsWith(Json.str(b, "prefix"))) {
                    return b;
                }
            }
        }
        throw ApiError.fail("无法识别的银行卡号");
    }
}
