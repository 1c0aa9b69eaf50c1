/*
 * Robolectric tests of the wallet screens: the balance and record tabs, the bank card list,
 * binding a card, withdrawing and its opening hours, the pay success page and the money input
 * filter. Each test builds its member on the local HTTP server through merchant and the Fx
 * helpers. It then drives the screens with taps, typed text and, for list rows, synthetic touch
 * events. It checks both what the screens show and the server's balances, records and card lists
 * through Fx.call. Withdraw taps run inside Fx.at, so the time-of-day check sees a chosen hour.
 */
package com.lorvatix.business.wallet

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.lorvatix.business.R
import com.lorvatix.business.module.wallet.BankCardActivity
import com.lorvatix.business.module.wallet.PaySucActivity
import com.lorvatix.business.module.wallet.WalletActivity
import com.lorvatix.business.utils.MoneyValueFilter
import com.lorvatix.business.wallet.Fx.at
import com.lorvatix.business.wallet.Fx.tap
import com.lorvatix.business.wallet.Fx.text
import com.lorvatix.business.wallet.Fx.texts
import com.lorvatix.business.wallet.Fx.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.simple.eventbus.EventBus
import com.selvivex.library.R as LR

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /** A member with an opened wallet, [cards] bound cards and, when [earned], 1500 yuan of income. */
    private fun merchant(earned: Boolean = true, vararg cards: String): Member {
        // Each step fails the test at once if the server answers a non-zero code, since Fx.call
        // checks every answer.
        val m = Fx.member()
        Fx.openWallet(m)
        // Fx.earn adds one finished order of 1500 yuan; with earned false the member has no
        // income.
        if (earned) Fx.earn(m)
        // Cards are bound in argument order, and the tests below address the cards in Fx.cards and
        // in the list rows by that order.
        cards.forEach { Fx.bindCard(m, it) }
        return m
    }

    private fun wallet() = Fx.open(WalletActivity::class.java).get()

    /** A tap on a row child, as RecyclerView touch listeners see it. */
    private fun RecyclerView.tapRow(position: Int, id: Int) {
        // The row must already be bound on screen. Otherwise findViewHolderForAdapterPosition
        // gives null and the !! throws.
        val child = findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)
        val at = IntArray(2).also { child.getLocationOnScreen(it) }
        val rv = IntArray(2).also { getLocationOnScreen(it) }
        // Coordinates are the child's centre relative to the RecyclerView. For example, a child at
        // screen x 40 and 100 wide, in a list at screen x 0, gives x = 40 - 0 + 50 = 90.
        val x = at[0] - rv[0] + child.width / 2f
        val y = at[1] - rv[1] + child.height / 2f
        val t = SystemClock.uptimeMillis()
        // A DOWN and then an UP 50 ms later at the same point reads as a tap to item touch
        // listeners, not as a drag or a long press.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        Fx.pump()
    }

    /**
     * Appends one character at a time, so an input filter judges each keystroke on its own, as it
     * would with real typing.
     */
    private fun EditText.type(s: String) = s.forEach { text.append(it.toString()) }

    @Test
    fun walletShowsBalanceRecordsAndItsEntries() {
        val m = merchant()
        val c = Fx.open(WalletActivity::class.java)
        val a = c.get()
        // Both the balance and the total income show the 1500 yuan from Fx.earn with two decimals.
        assertEquals("1500.00", a.text(R.id.tvCount))
        assertEquals("累计收益（元）：1500.00", a.text(R.id.tvTotalIncome))
        val tabs = a.v<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("全部", "收入", "已提现"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val all = a.v<View>(R.id.viewPager).texts()
        // The "all" tab holds the order income row with "+1500.00".
        assertTrue(all.toString(), all.any { it.startsWith("订单收入(") } && "+1500.00" in all)
        tabs.getTabAt(2)!!.select()
        Fx.pump()
        // Fragments of a FragmentPagerAdapter are tagged android:switcher:<pager id>:<position>,
        // so position 2 finds the withdrawn tab's fragment.
        val withdrawn = (a as FragmentActivity).supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.viewPager}:2")!!.requireView().texts()
        // There are no withdrawals yet, so the empty-list text shows and the income row does not.
        assertTrue(withdrawn.toString(), "记录空空如也" in withdrawn && "+1500.00" !in withdrawn)

        // No card yet: the withdraw button asks to bind one first.
        at(15, 0) { a.v<View>(R.id.tvWithdraw).tap() }
        Fx.dialogWith(LR.id.btnRight).findViewById<View>(LR.id.btnRight).tap()
        assertEquals("com.lorvatix.business.module.wallet.BindBankCardActivity", Fx.nextClass(a))

        // The card is bound on the server directly. Pausing and resuming makes the wallet load it,
        // so its id is known as the default below.
        val card = Fx.bindCard(m)
        c.pause().resume()
        Fx.pump()
        // The title bar's right action opens the card list and passes the bound card as the
        // default.
        a.v<View>(LR.id.tv_page_right_opt).tap()
        val bank = shadowOf(a).nextStartedActivity
        assertEquals(BankCardActivity::class.java.name, bank.component!!.className)
        assertEquals(card, bank.getStringExtra("defaultBankId"))
        // At 15:00, with both a card and a balance, the same tap now starts the withdraw screen
        // with that card.
        at(15, 0) { a.v<View>(R.id.tvWithdraw).tap() }
        val withdraw = shadowOf(a).nextStartedActivity
        assertEquals("com.lorvatix.business.module.wallet.WithDrawActivity", withdraw.component!!.className)
        assertEquals(card, withdraw.getStringExtra("defaultBankId"))
    }

    @Test
    fun walletTabsKeepTheirRecordsOverARecreate() {
        merchant()
        val c = Fx.open(WalletActivity::class.java)
        c.get().v<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        Fx.pump()
        // recreate destroys and rebuilds the activity. The withdrawn tab's fragment, restored by
        // the FragmentManager, must still show its own records and not those of the "all" tab.
        c.recreate()
        Fx.pump()
        val withdrawn = (c.get() as FragmentActivity).supportFragmentManager
            .findFragmentByTag("android:switcher:${R.id.viewPager}:2")!!.requireView().texts()
        assertTrue(withdrawn.toString(), "记录空空如也" in withdrawn && "+1500.00" !in withdrawn)
    }

    @Test
    fun aClosedCardListTakesNoMoreReloads() {
        val m = merchant(false)
        val c = Fx.open(BankCardActivity::class.java)
        val list = c.get().v<RecyclerView>(LR.id.recyclerView).adapter as BaseQuickAdapter<*>
        // The adapter is kept from before the screen is destroyed; merchant(false) bound no card,
        // so it starts empty.
        c.pause().stop().destroy()
        Fx.bindCard(m)
        EventBus.getDefault().post("", "bindBankCardSuc")
        Fx.pump()
        // The bind event posted after destroy must not refill the closed list, so it still holds 0
        // cards.
        assertEquals(0, list.data.size)
    }

    @Test
    fun withdrawIsOpenFrom14To20WithABalanceAndADefaultCard() {
        merchant(false, Fx.CARD)
        val a = wallet()
        // Inside the hours and with a card but no income, the tap is refused for the balance.
        at(15, 0) { a.v<View>(R.id.tvWithdraw).tap() }
        assertEquals("当前可提现金额不足", Fx.toast())

        merchant(true, Fx.CARD)
        val b = wallet()
        // 13:59 and 20:01 sit just outside the 14:00-20:00 window, and two times lie far from it.
        // Each gives the toast and starts nothing.
        for ((h, min) in listOf(13 to 59, 20 to 1, 23 to 30, 7 to 0)) {
            at(h, min) { b.v<View>(R.id.tvWithdraw).tap() }
            assertEquals("$h:$min", "请在14:00-20:00提现!", Fx.toast())
            // nextClass takes the started intent off the queue, so each round sees only what its
            // own tap started; null means nothing was started.
            assertEquals(null, Fx.nextClass(b))
        }
        // Both ends are inside: 14:00 is allowed, and so is 19:59, the last minute tried.
        for ((h, min) in listOf(14 to 0, 17 to 0, 19 to 59)) {
            at(h, min) { b.v<View>(R.id.tvWithdraw).tap() }
            assertEquals("$h:$min", "com.lorvatix.business.module.wallet.WithDrawActivity", Fx.nextClass(b))
        }
    }

    @Test
    fun bankCardsListSetDefaultAndUnbind() {
        // The first card goes in as defaultBankId, so the list opens with it as the default.
        val m = merchant(false, Fx.CARD, "6225881234561234")
        val first = Fx.cards(m)[0]["bankCardId"].asString
        val a = Fx.open(BankCardActivity::class.java, Intent(RuntimeEnvironment.getApplication(), BankCardActivity::class.java)
            .putExtra("defaultBankId", first)).get()
        val rv = a.v<RecyclerView>(LR.id.recyclerView)
        val rows = rv.texts()
        // Numbers are masked to their last four digits; for example, 6222021234567890 shows as
        // "**** **** **** 7890".
        assertTrue(rows.toString(), listOf("中国工商银行", "招商银行", "**** **** **** 7890", "**** **** **** 1234", "借记卡").all { it in rows })
        assertEquals(1, rows.count { it == "默认" })
        val logo = rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.ivBankLogo)
        // createdFromResId tells which drawable the logo was made from. Row 1 holds the 6225 card,
        // shown with the zhaoshang logo.
        assertEquals(R.drawable.logo_zhaoshang, shadowOf(logo.drawable).createdFromResId)

        // A row tap opens a chooser dialog. There, tvTakePhoto sets the card as the default, while
        // tvChoiceFromGallery leads to unbinding after a confirm dialog.
        rv.tapRow(1, R.id.layoutBackCard)
        Fx.dialogWith(R.id.tvTakePhoto).findViewById<View>(R.id.tvTakePhoto).tap()
        assertEquals("设置成功", Fx.toast())
        // The server confirms that the second card is now the default.
        assertTrue(Fx.cards(m)[1]["defaultBank"].asBoolean)

        rv.tapRow(0, R.id.layoutBackCard)
        Fx.dialogWith(R.id.tvChoiceFromGallery).findViewById<View>(R.id.tvChoiceFromGallery).tap()
        Fx.dialogWith(LR.id.btnRight).findViewById<View>(LR.id.btnRight).tap()
        assertEquals("解绑成功", Fx.toast())
        assertEquals(listOf("招商银行"), Fx.cards(m).map { it["bankName"].asString })
        val left = rv.texts()
        // The list reloads by itself, leaving only the CMB card, which keeps the default mark.
        assertTrue(left.toString(), "中国工商银行" !in left && "招商银行" in left && "默认" in left)
    }

    @Test
    fun bindingACardWithItsSmsCode() {
        val m = merchant(false)
        val bank = Fx.open(BankCardActivity::class.java).get()
        bank.v<View>(R.id.llAddCardLayout).tap()
        val add = Fx.next(bank).get()
        add.v<EditText>(R.id.etName).setText("王测试")
        // The number is typed with spaces, yet the server stores it without them, as the check on
        // the bound number below shows.
        add.v<EditText>(R.id.etBankNumber).setText("6222 0212 3456 7890")
        add.v<EditText>(R.id.etBankMobile).setText(m.phone)
        add.v<EditText>(R.id.etIdNumber).setText(Fx.idCard())
        add.v<View>(R.id.btnAddBank).tap()
        val dialog = Fx.dialogWith(R.id.pwdInputFiled)
        // substring(7) of an 11-digit phone is its last four digits, which the code dialog shows.
        assertTrue(dialog.findViewById<TextView>(R.id.tvMobile).text.contains(m.phone.substring(7)))
        // A new code only after the 60 s countdown; the new code goes with the new trace number.
        val resend = dialog.findViewById<TextView>(R.id.btnGetCaptcha)
        // While counting down, the button shows only the seconds left.
        assertTrue(resend.text.toString(), resend.text.matches(Regex("\\d+")))
        Fx.pump(60_000)
        assertEquals("重新获取", resend.text.toString())
        resend.tap()
        assertTrue(resend.text.matches(Regex("\\d+")))
        // Fx.sms gives the latest code for the phone, which is the resent one.
        dialog.findViewById<EditText>(R.id.pwdInputFiled).setText(Fx.sms(m.phone))
        dialog.findViewById<View>(R.id.btnConfirm).tap()
        assertEquals("银行卡已绑定", Fx.toast())
        assertEquals(listOf("6222021234567890"), Fx.cards(m).map { it["bankCardNo"].asString })
        assertTrue(add.isFinishing)
        // After binding, the add screen finishes and the card list already shows the new bank.
        assertTrue(bank.v<View>(LR.id.recyclerView).texts().contains("中国工商银行"))
    }

    @Test
    fun withdrawingToAChosenCard() {
        val m = merchant(true, Fx.CARD, "6225881234561234")
        val w = wallet()
        at(15, 0) { w.v<View>(R.id.tvWithdraw).tap() }
        val a = Fx.next(w).get()
        // The available amount is the 1500.00 from Fx.earn, and the default is the first card,
        // ICBC ending 7890.
        assertEquals("可提现金额：1500.00", a.text(R.id.tvAvailable))
        assertEquals("中国工商银行(7890)", a.text(R.id.tvWithDrawBankName))
        a.v<View>(R.id.tvWithDrawAll).tap()
        assertEquals("1500.00", a.text(R.id.etWithDrawAmt))

        // The bank name opens a chooser. Its list fills only after the looper runs, then row 1,
        // the second card, is picked and confirmed.
        a.v<View>(R.id.tvWithDrawBankName).tap()
        val choose = Fx.dialogWith(R.id.rvBankCard)
        val cards = choose.findViewById<RecyclerView>(R.id.rvBankCard)
        Fx.pump()
        cards.findViewHolderForAdapterPosition(1)!!.itemView.tap()
        choose.findViewById<View>(R.id.btnOk).tap()
        assertEquals("招商银行(1234)", a.text(R.id.tvWithDrawBankName))
        assertEquals(R.drawable.logo_zhaoshang, shadowOf(a.v<ImageView>(R.id.ivBankType).drawable).createdFromResId)

        a.v<EditText>(R.id.etWithDrawAmt).setText("100")
        a.v<View>(R.id.btnWithDraw).tap()
        val code = Fx.dialogWith(R.id.inputView)
        assertEquals("￥100.00", code.findViewById<TextView>(R.id.tvTradeAmount).text.toString())
        // For a 100 yuan withdrawal the code dialog shows a fee of 2.00.
        assertEquals("￥2.00", code.findViewById<TextView>(R.id.tvServiceFree).text.toString())
        code.findViewById<EditText>(R.id.inputView).setText(Fx.sms(m.phone))
        code.findViewById<View>(R.id.btnConfirm).tap()
        val suc = Fx.next(a).get()
        assertEquals(listOf("¥100.00", "招商银行(1234)", "¥2.00"),
            listOf(suc.text(R.id.tvAmount), suc.text(R.id.tvBankName), suc.text(R.id.tvServiceFree)))
        // The balance drops by the amount alone, 1500 - 100 = 1400, so the 2.00 fee comes out of
        // the 100 rather than on top of it.
        assertEquals("1400.00", Fx.balance(m))
        // type 2 lists the withdrawals; exactly one must exist, titled with the chosen card.
        val out = Fx.call("/app/v1/wallet/record/list", m.token, "type" to 2).asJsonObject["records"].asJsonArray
        assertTrue(out.toString(), out.size() == 1 && out[0].asJsonObject["title"].asString.startsWith("提现到招商银行(1234)"))

        a.v<View>(LR.id.tv_page_right_opt).tap()
        val rules = shadowOf(a).nextStartedActivity
        // The title bar's right action here opens the withdraw rules page.
        assertEquals("提现规则", rules.getStringExtra("title"))
    }

    @Test
    fun paySuccessShowsTheAmountItWasStartedWith() {
        val host = Fx.open(BankCardActivity::class.java).get()
        PaySucActivity.start(host, 12.5)
        // The amount passed to start, 12.5, is shown with the yuan sign and two decimals.
        assertEquals("¥12.50", Fx.next(host).get().text(R.id.tvPayTotal))
    }

    @Test
    fun wrongInputsGetTheCodesOwnMessages() {
        val m = merchant(true, Fx.CARD)
        val add = Fx.open(com.lorvatix.business.module.wallet.BindBankCardActivity::class.java).get()
        val fields = listOf(R.id.etName to "王测试", R.id.etBankNumber to "1234567890123456",
            R.id.etBankMobile to m.phone, R.id.etIdNumber to Fx.idCard())
        val messages = listOf("请输入持卡人姓名", "请输入银行卡号", "请输入银行预留手机号", "请输入持卡人身份证号")
        // Each round taps with fields 0 to i-1 filled and expects field i's message, then fills
        // field i, so all four are set after the loop.
        for (i in fields.indices) {
            add.v<View>(R.id.btnAddBank).tap()
            assertEquals(messages[i], Fx.toast())
            add.v<EditText>(fields[i].first).setText(fields[i].second)
        }
        add.v<View>(R.id.btnAddBank).tap()
        // 1234567890123456 passes the empty checks but matches no bank.
        assertEquals("无法识别的银行卡号", Fx.toast())
        val number = add.v<EditText>(R.id.etBankNumber)
        number.setText("4367421234567890")
        // The credit-card check runs when the number field loses focus, so the focus listener is
        // called directly.
        number.onFocusChangeListener.onFocusChange(number, false)
        Fx.pump()
        assertEquals("暂不支持添加信用卡", Fx.toast())

        val w = wallet()
        at(15, 0) { w.v<View>(R.id.tvWithdraw).tap() }
        val a = Fx.next(w).get()
        val amount = a.v<EditText>(R.id.etWithDrawAmt)
        // The amount checks, in order: empty; zero; one cent above the 1500.00 balance; and 2,
        // which the screen rejects as not above the fee.
        for ((text, message) in listOf("" to "请输入提现金额", "0.00" to "提现金额不能为0",
                "1500.01" to "可提现金额不足", "2" to "提现金额需大于手续费")) {
            amount.setText(text)
            a.v<View>(R.id.btnWithDraw).tap()
            assertEquals(text, message, Fx.toast())
        }
        amount.setText("10")
        a.v<View>(R.id.btnWithDraw).tap()
        val code = Fx.dialogWith(R.id.inputView)
        // This picks a code sure to differ from the one sent: 000000, unless that is the real
        // code, then 111111.
        code.findViewById<EditText>(R.id.inputView).setText("000000".takeIf { it != Fx.sms(m.phone) } ?: "111111")
        code.findViewById<View>(R.id.btnConfirm).tap()
        assertEquals("验证码错误", Fx.toast())
        // A wrong code moves no money.
        assertEquals("1500.00", Fx.balance(m))
        Fx.pump(60_000)
        // The resend button works only after the 60 s countdown has run out.
        code.findViewById<View>(R.id.btnGetCaptcha).tap()
        code.findViewById<EditText>(R.id.inputView).setText(Fx.sms(m.phone))
        code.findViewById<View>(R.id.btnConfirm).tap()
        assertEquals("com.lorvatix.business.module.wallet.WithDrawSucActivity", Fx.nextClass(a))
        // 1500 - 10 = 1490: once again, only the amount leaves the balance.
        assertEquals("1490.00", Fx.balance(m))
    }

    @Test
    fun moneyValueFilterKeepsAnAmountOfTwoDecimals() {
        val a = Fx.open(BankCardActivity::class.java).get()
        fun typed(s: String) = EditText(a).apply { filters = arrayOf(MoneyValueFilter()); type(s) }.text.toString()
        // '.' alone becomes "0.". A digit after a leading zero is refused, so "05" stays "0". A
        // third decimal is refused ("12.345" keeps "12.34"), and so are letters and minus signs.
        assertEquals("0.", typed("."))
        assertEquals("0", typed("05"))
        assertEquals("12.34", typed("12.345"))
        assertEquals("1", typed("1a-"))
        assertEquals("0.5", typed("0.5"))
        assertEquals("100", typed("100"))
    }
}
