/*
 * Collects what is needed for an equipment lease order on one screen, checks it and submits it.
 * getData starts three independent requests: user info for the address gate, order-type info for
 * preset prices and pay-later support, and device details for the goods card. MechanicalLeaseView
 * holds the lease inputs and reports each change through mechanicalLeaseListener, which triggers
 * an amount query that fills the fee rows and amountProtocol. Date and map pickers return through
 * onActivityResult into the lease view and orderAddress. On submit, getOrderInfo validates
 * everything into a NewOrderRequest, an optional price notice is shown, and createOrder sends the
 * request.
 */
package com.lorvatix.business.module.order

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.hyphenate.easeui.ui.MapActivity
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.visible
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_CS_PRICE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_END_DATE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_START_DATE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_TIME_LENTH
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.Companion.KEY_LEASE_TYPE
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.LeaseType
import com.selvivex.lorvatix.widget.product.MechanicalLeaseView.MechanicalLeaseType
import com.selvivex.lorvatix.widget.product.cs_price.CustomerPriceModel
import com.lorvatix.business.R
import com.lorvatix.business.adpter.ListDataAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.bean.ListItemBean
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.module.main.CalendarActivity
import com.lorvatix.business.module.order.adapter.GoodsAttrAdapter
import com.lorvatix.business.module.order.dialog.CustomerPriceDialog
import com.lorvatix.business.module.order.model.GoodsAmountBean
import com.lorvatix.business.module.order.model.GoodsBean
import com.lorvatix.business.module.order.model.NewOrderGoods
import com.lorvatix.business.module.order.model.NewOrderRequest
import com.lorvatix.business.module.order.model.OrderAmountCalRequest
import com.lorvatix.business.module.order.model.OrderAmountCalResponse
import com.lorvatix.business.protocol.DeviceInfo
import com.lorvatix.business.protocol.OrderProtocol
import com.lorvatix.business.protocol.OrderTypeInfoProtocol
import com.lorvatix.business.protocol.UserInfoProtocol
import com.lorvatix.business.utils.DialogUtil
import com.lorvatix.business.widget.DialogFactory
import com.lorvatix.business.widget.LeaseRulePop
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_order_confirm.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class OrderConfirmActivity : BaseDefaultActivity() {

    companion object {
        const val PARAM_GOODS = "goods"
        const val PARAM_CITY_NAME = "city_name"
        const val PARAM_CITY_CODE = "city_code"
        /**
         * Both calendar launches, range and single-date, use this one code, so onActivityResult
         * cannot tell them apart and reads an end date only when the extra is present.
         */
        const val REQUEST_CODE_CALENDAR = 0x01

        /**
         * Puts the goods' goodsId and the device's realGoodsId as the extras the page's requests
         * read, as the router's query parameters do.
         */
        fun start(
            context: Context,
            goods: GoodsBean,
            realGoodsId: String,
            cityName: String = "成都市",
            cityCode: String = "510100"
        ) {
            val intent = Intent(context, OrderConfirmActivity::class.java)
            with(Bundle()) {
                this.putParcelable(PARAM_GOODS, goods)
                this.putString("goodsId", goods.goodsId)
                this.putString("realGoodsId", realGoodsId)
                this.putString(PARAM_CITY_NAME, cityName)
                this.putString(PARAM_CITY_CODE, cityCode)
                intent.putExtras(this)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var cityCode: String
    private lateinit var cityName: String
    /**
     * Holds the result of the last successful amount query; getOrderInfo copies its couponGainId
     * into the order, and it stays null until a query succeeds.
     */
    private var amountProtocol: OrderAmountCalResponse? = null

    /**
     * Stays null until getUserInfo returns, so an address tap before then takes the first
     * open-wallet branch in projectAddressClicked.
     */
    private var userInfo: UserInfoProtocol? = null
    /**
     * Kept for onHelpClick, which looks up its tips; it is null until initOrderTypeInfo succeeds,
     * and help taps show nothing until then.
     */
    private var orderTypeInfo: OrderTypeInfoProtocol? = null
    private var goodsInfo: DeviceInfo? = null
    /**
     * Taken from the order-type info's postPayment flag; hideOrShowPayType shows the pay-time
     * choice only when this and the current lease type both allow paying later.
     */
    private var supportLaterPayUser = false

    private val goodsAttrAdapter: GoodsAttrAdapter by lazy {
        GoodsAttrAdapter()
    }

    private val layoutManger: GridLayoutManager by lazy {
        GridLayoutManager(this, 2)
    }

    private val orderDescAdapter: ListDataAdapter by lazy {
        ListDataAdapter()
    }

    private val orderDescLayoutManager by lazy {
        LinearLayoutManager(this)
    }

    /**
     * Read once from the extras, with an empty string when absent. It keys the order-type request,
     * the amount query, the price notice and the ordered goods.
     */
    private val goodsId: String by lazy {
        intent.getStringExtra("goodsId") ?: ""
    }

    /**
     * Keys only the device-detail request in getGoodsInfo; an absent extra becomes an empty
     * string.
     */
    private val realGoodsId: String by lazy {
        intent.getStringExtra("realGoodsId") ?: ""
    }

    /**
     * Filled only by a map-picker result; getOrderInfo rejects the order while its fullAddress is
     * null or empty.
     */
    private var orderAddress = OrderProtocol.OrderAddress()

    override fun getLayoutResID(): Int {
        return R.layout.activity_order_confirm
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {
        // getData passes cityCode on, so both lateinit fields have to be assigned before getData
        // runs; a missing extra becomes an empty string rather than null.
        cityName = intent.getStringExtra(PARAM_CITY_NAME) ?: ""

        cityCode = intent.getStringExtra(PARAM_CITY_CODE) ?: ""

        goodsAttr.apply {
            layoutManager = layoutManger
            adapter = goodsAttrAdapter
        }

        titleBar.setTitleBarElevation(0f)

        // Every lease-input event (price, dates, help, length and type changes) reaches the
        // activity through this one listener.
        mechanicalLeaseView.let {
            it.setListener(mechanicalLeaseListener)
        }
        //订单价格
        orderAmountDescRecyclerView.apply {
            layoutManager = orderDescLayoutManager
            adapter = orderDescAdapter
        }
        layoutAddress.onClick {
            projectAddressClicked()
        }

        // The button goes through the price-notice step first; createOrder is reached only from
        // that step's result.
        createOrder.onClick {
            alertCreateOrderDesc()
        }
        etRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only warns with a toast; the typed text is not cut, so remarks longer than 70
                // characters still reach the request.
                if (etRemark.length() > 70) {
                    showToast("最多只能输入70个字符")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun getData() {

        // The three requests are not chained, and their callbacks may arrive in any order.
        getUserInfo()
        initOrderTypeInfo(cityCode)
        getGoodsInfo()


    }

    private fun projectAddressClicked() {
        // Two gates before the map opens: no third-party account gives the notice with false, and
        // an account whose authStatus is not 1 gives it with true.
        if (userInfo?.thirdPlatformUserDTO == null) {
            DialogFactory.noticeOpenWallet(this, false)
            return
        }

        if (userInfo?.thirdPlatformUserDTO?.authStatus != 1) {
            DialogFactory.noticeOpenWallet(this, true)
            return
        }
        // Coarse location must be granted before the map picker opens; its result comes back under
        // request code MapActivity.REQUEST_CODE_MAP.
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe {
            if (it) {
                //去选择地址
                val intent = Intent(this, MapActivity::class.java).apply {
                    // An empty list is passed as the map activity's extra data.
                    putExtra("intent_extra_data", ArrayList<String>())
                }
                startActivityForResult(intent, MapActivity.REQUEST_CODE_MAP)
            } else {
                showToast("请允许使用定位权限")
            }
        }
    }

    private fun getUserInfo() {
        // Failures only show the API error, and userInfo keeps its previous value.
        UserRepository.default?.getUserInfo(false)?.subscribe({
            userInfo = it.data

        }, {
            showAPIError(this, it)
        })
    }

    private fun initOrderTypeInfo(cityCode: String) {
        OrderRepository.default?.getOrderTypeInfo(false, goodsId)?.subscribe({
            // Stores the result in the field and also keeps a local copy; null data ends the
            // callback without touching the lease view.
            val orderTypeInfo = it.data?.apply {
                this@OrderConfirmActivity.orderTypeInfo = this
            } ?: return@subscribe

            //更新租赁方式的数据
            val customerPriceDatas: MutableList<CustomerPriceModel> =
                orderTypeInfo.presetPrice.map {
                    with(CustomerPriceModel()) {
                        this.price = it.toInt()
                        return@with this
                    }
                }.toMutableList()
            //添加自定义价格选项
            customerPriceDatas.add(with(CustomerPriceModel()) {
                this.custom = true
                return@with this
            })
            // Index 0 always exists because the custom option was just appended; with no presets,
            // the custom option itself starts selected.
            customerPriceDatas[0].selected = true
            mechanicalLeaseView.setCustomerPriceData(
                customerPriceDatas,
                orderTypeInfo.serviceTel
            )
            // Applied after the price data so that hideOrShowPayType sees both flags for the
            // current lease type.
            supportLaterPayUser = orderTypeInfo.postPayment
            hideOrShowPayType()
        }, {
            showAPIError(this, it)
        })
    }

    /**
     * 是否显示预付款/后付款选项：用户支持后付款且当前租赁方式支持后付款时显示
     */
    internal fun hideOrShowPayType() {
        val isSupportLaterPay: Boolean = mechanicalLeaseView.isSupportLaterPay()
        if (supportLaterPayUser && isSupportLaterPay) {
            llPayType.visible()
        } else {
            // Paying later is not offered here, so a choice made for another lease type is undone.
            llPayType.gone()
            // Resetting to aheadPay makes getOrderInfo send payType 0 whenever the row is hidden.
            payTimeMethod.check(R.id.aheadPay)
        }
    }


    private val mechanicalLeaseListener = object : MechanicalLeaseView.MechanicalLeaseListener {
        override fun onCustomerPriceClick(minPrice: Int) {
            // minPrice comes from the lease view; the value confirmed in the dialog is handed back
            // to the view, and cancelling changes nothing.
            CustomerPriceDialog(this@OrderConfirmActivity, minPrice)
                .setPositiveButton {
                    mechanicalLeaseView.setCustomerPriceValue(it)
                }
                .setNegativeButton {
                }
                .show()
        }

        override fun onSelectDateClick() {
            // No CALENDAR_TYPE extra is sent, so CalendarActivity opens in its default mode, which
            // the result handler treats as possibly returning an end date.
            startActivityForResult(
                Intent(this@OrderConfirmActivity, CalendarActivity::class.java),
                REQUEST_CODE_CALENDAR
            )
            overridePendingTransition(
                R.anim.activity_bottom_in,
                R.anim.activity_bottom_silent
            )
        }

        override fun onSelectSingleDateClick() {
            startActivityForResult(Intent(
                this@OrderConfirmActivity,
                CalendarActivity::class.java
            ).apply {
                // Single mode is requested explicitly; onActivityResult then finds no
                // last_select_day and passes a null end date.
                putExtra(CalendarActivity.CALENDAR_TYPE, CalendarActivity.TYPE_SINGLE)
            }, REQUEST_CODE_CALENDAR)
            overridePendingTransition(
                R.anim.activity_bottom_in,
                R.anim.activity_bottom_silent
            )
        }

        override fun onHelpClick(type: Int) {
            // Nothing is shown when the order-type info has not loaded or holds no tip for this
            // type.
            orderTypeInfo?.getOrderTypeTip(type)?.let {
                LeaseRulePop(this@OrderConfirmActivity)
                    .updateMessage(it.title, it.content)
                    .showPopupWindow()
            }
        }

        override fun onOrderDetailClick() {
        }

        override fun onLeaseTimeLengthChanged(type: Int, quantity: Float) {
            // A zero or negative length skips the query, so the amount rows from the previous
            // query stay on screen.
            if (quantity > 0) {
                calcOrderAmountSum(false)
            }
        }

        /**
         * 切换租赁方式时，重新判断是否显示支付方式，并隐藏订单金额明细
         */
        override fun onOrderTypeChanged() {
            hideOrShowPayType()
            // Switching type hides the old amount rows; amountProtocol keeps its last value until
            // the next successful query.
            layoutOrderDesc.gone()
        }

    }

    /**
     * Reads the lease view's current values, builds a one-item amount request and, on success,
     * updates amountProtocol, the view's prices and the fee rows. The format argument is not read
     * in the body.
     */
    internal fun calcOrderAmountSum(format: Boolean = true) {
        val mechanicalData = mechanicalLeaseView.getValue()
        val mechanicalLeaseType = mechanicalLeaseView.mechanicalLeaseType

        // The lease type arrives as a map value and is parsed through its string form, so it must
        // hold an integer.
        val orderType = mechanicalData[KEY_LEASE_TYPE].toString().toInt()
        //按数量计价且为自定义价格时，不进行订单金额的查询
        if (mechanicalLeaseType == MechanicalLeaseType.QUANTITY &&
            orderType == LeaseType.CUSTOMER.value
        ) {
            return
        }
        val leaseTimeLength =
            mechanicalData[KEY_LEASE_TIME_LENTH].toString().toFloat()

        // For example, a length of "0" parses to 0.0 and returns here before any request is made.
        if (leaseTimeLength <= 0) {
            return
        }

        // For a length of 8 and type t, the request carries a single item: this goodsId, quantity
        // 8.0, type t.
        val items = mutableListOf<GoodsAmountBean>().apply {
            this.add(GoodsAmountBean().apply {
                this.goodsId = this@OrderConfirmActivity.goodsId
                quantity = leaseTimeLength
                type = orderType
            })
        }
        val request = OrderAmountCalRequest().apply {
            this.items = items
            this@OrderConfirmActivity.userPhoneNumber.text.toString().let {
                // The phone is attached only at exactly 11 characters, spaces included, so a
                // partly typed number is left out instead of rejected.
                if (it.length == 11) {
                    phone = it
                }
            }
        }
        OrderRepository.default?.getOrderAmountSum(request)?.subscribe({ response ->
            val amount = response?.data ?: return@subscribe
            amountProtocol = amount
            mechanicalLeaseView.resetMoney(amount)
            refreshOrderAmount(amount)
        }) {
            showAPIError(this, it)
        }
    }

    private fun refreshOrderAmount(amount: OrderAmountCalResponse) {
        layoutOrderDesc.visible()
        // addData replaces the rows, so each successful amount query shows its own three rows
        // (shipping fee, discount, total).
        orderDescAdapter.addData(mutableListOf<ListItemBean>().apply {
            addAll(listOf(
                ListItemBean(
                    title = "运费",
                    value = amount.shippingFee,
                    style = 0
                ),
                ListItemBean(
                    title = "优惠价",
                    value = amount.discountAmount,
                    style = 1
                ),
                ListItemBean(
                    title = "合计",
                    value = amount.actualAmount,
                    style = 2
                ),
            ))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored, which leaves earlier dates and the earlier address in
        // place.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_CALENDAR -> {
                    val startDate = data?.getSerializableExtra(
                        "first_select_day"
                    ) as CalendarDay
                    var endDate: CalendarDay? = null
                    // last_select_day is present only for a range choice; otherwise endDate stays
                    // null for the lease view.
                    if (data!!.hasExtra("last_select_day")) {
                        endDate = data.getSerializableExtra(
                            "last_select_day"
                        ) as CalendarDay
                    }
                    mechanicalLeaseView.setSelectDate(startDate, endDate)
                }
                MapActivity.REQUEST_CODE_MAP -> {
                    data?.let {
                        // The picker's address text is shown as it is and also stored as
                        // fullAddress, which later satisfies getOrderInfo's address check.
                        findViewById<TextView>(R.id.tvProjectAddress).text =
                            data.getStringExtra("address")
                        orderAddress.province = data.getStringExtra("province")
                        orderAddress.city = data.getStringExtra("city")
                        orderAddress.area = data.getStringExtra("area")
                        // Coordinates default to 0.0 when missing and are stored as strings;
                        // latitude goes into the dimension field, which later becomes request.lat.
                        orderAddress.longitude =
                            data.getDoubleExtra("longitude", .0).toString()
                        orderAddress.dimension =
                            data.getDoubleExtra("latitude", .0).toString()
                        orderAddress.fullAddress = data.getStringExtra("address")
                        orderAddress.commonAddressId =
                            data.getStringExtra("addressId")
                        // When the picker supplies no saved-address id, the id is built by joining
                        // province, city and area; for "A", "B", "C" it becomes "ABC".
                        if (orderAddress.commonAddressId == null) {
                            orderAddress.commonAddressId =
                                "${data.getStringExtra("province")}${
                                    data.getStringExtra(
                                        "city"
                                    )
                                }${data.getStringExtra("area")}"
                        }
                        orderAddress.projectName = data.getStringExtra("projectName")
                    }
                }
            }
        }
    }


    /**
     * Builds the order from screen state or returns null after showing a toast for the first
     * problem found. The checks run in a fixed order: address, then lease-specific dates and
     * length, then the phone number, so the user sees one message at a time.
     */
    private fun getOrderInfo(): NewOrderRequest? {

        if (orderAddress.fullAddress.isNullOrEmpty()) {
            showToast("请选择地址")
            return null
        }

        val request = NewOrderRequest()
        var goods = NewOrderGoods()
        val mechanicalData = mechanicalLeaseView.getValue()
        val mechanicalLeaseType = mechanicalLeaseView.mechanicalLeaseType
        // The same integer lease type is written into the goods item and used to pick a validation
        // branch below.
        val orderType = mechanicalData[KEY_LEASE_TYPE].toString().toInt()

        goods = goods.apply {
            goodsId = this@OrderConfirmActivity.goodsId
            type = orderType
        }

        if (mechanicalLeaseType == MechanicalLeaseType.QUANTITY) {
            if (orderType == LeaseType.CUSTOMER.value) {
                // A custom price in quantity mode sends only the price, with no dates or quantity.
                goods.price =
                    mechanicalData[KEY_CS_PRICE].toString().toFloat()
            } else {
                if (orderType == LeaseType.MACHINE_TEAM.value) {//机械+人工
                    val startTime = mechanicalData[KEY_LEASE_START_DATE].toString()

                    if (TextUtils.isEmpty(startTime)) {
                        showToast("请选择入场时间")
                        return null
                    }
                    // Start and end dates are checked and formatted one after another, so a
                    // missing end date aborts even after startDate is set on the discarded
                    // request.
                    request.startDate = TimeUtils.formatYmd(startTime)
                    // 设置结束时间
                    val endTime =
                        mechanicalData[KEY_LEASE_END_DATE].toString()
                    if (TextUtils.isEmpty(endTime)) {
                        showToast("请选择退场时间")
                        return null
                    }
                    request.endDate = TimeUtils.formatYmd(endTime)

                    val hour = mechanicalData[KEY_LEASE_TIME_LENTH].toString()
                    if (hour.isBlank()) {
                        showToast("请输入使用时长")
                        return null
                    }
                    // The machine-plus-crew length is parsed as a float, so fractional hours pass
                    // this check.
                    if (hour.toFloat() <= 0) {
                        showToast("请输入使用时长")
                        return null
                    } else {
                        goods.quantity = hour.toDouble()
                    }

                } else if (orderType == LeaseType.TIME_LEASE.value) {//按时间租赁
                    val startTime = mechanicalData[KEY_LEASE_START_DATE].toString()

                    if (TextUtils.isEmpty(startTime)) {
                        showToast("请选择入场时间")
                        return null
                    }
                    request.startDate = TimeUtils.formatYmd(startTime)

                    val endTime =
                        mechanicalData[KEY_LEASE_END_DATE].toString()
                    if (TextUtils.isEmpty(endTime)) {
                        showToast("请选择退场时间")
                        return null
                    }
                    request.endDate = TimeUtils.formatYmd(endTime)

                    val hour = mechanicalData[KEY_LEASE_TIME_LENTH].toString()
                    if (hour.isBlank()) {
                        showToast("请输入使用时长")
                        return null
                    }
                    // In time lease the length is parsed as an integer before the positive check.
                    if (hour.toInt() <= 0) {
                        showToast("请输入使用时长")
                        return null
                    } else {
                        goods.quantity = hour.toDouble()
                    }
                } else if (orderType == LeaseType.MONTH_LEASE.value) {//按月租赁
                    val startTime = mechanicalData[KEY_LEASE_START_DATE].toString()
                    if (TextUtils.isEmpty(startTime)) {
                        showToast("请选择入场时间")
                        return null
                    }
                    // Month lease needs only a start date; no end date or quantity is set on the
                    // request.
                    request.startDate = TimeUtils.formatYmd(startTime)
                }
            }
        } else {
            // Outside quantity mode, both dates are always required, while an empty length is sent
            // as 0.0 without a toast.
            with(mechanicalData) {
                val startTime = mechanicalData[KEY_LEASE_START_DATE].toString()
                if (TextUtils.isEmpty(startTime)) {
                    showToast("请选择入场时间")
                    return null
                }
                request.startDate = TimeUtils.formatYmd(startTime)

                val endTime =
                    mechanicalData[KEY_LEASE_END_DATE].toString()
                if (TextUtils.isEmpty(endTime)) {
                    showToast("请选择退场时间")
                    return null
                }
                request.endDate = TimeUtils.formatYmd(endTime)

                val quantity = this[KEY_LEASE_TIME_LENTH].toString()
                goods.quantity = if (quantity.isEmpty()) 0.0 else quantity.toDouble()
            }
        }

        //支付方式
        request.payType = when (findViewById<RadioGroup>(R.id.payTimeMethod).checkedRadioButtonId) {
            R.id.aheadPay -> {
                0
            }
            else -> {
                1
            }
        }

        request.goods = mutableListOf(goods)
        request.remark = findViewById<EditText>(R.id.etRemark).text.toString()
        request.lat = orderAddress.dimension
        request.lng = orderAddress.longitude

        userPhoneNumber.text.toString().apply {
            if (this.isEmpty()) {
                showToast("用户手机号不能为空")
                return null
            }

            // Spaces are ignored for the length check, but the request carries the text as typed,
            // spaces included.
            if (this.replace(" ", "").length != 11) {
                showToast("手机号格式不正确")
                return null
            }
            request.userPhone = userPhoneNumber.text.toString()
        }

        // The coupon comes from the last amount query, if any; with none, couponGainId is not set.
        amountProtocol?.let {
            request.couponGainId = it.couponGainId
        }

        return request
    }

    /**
     * Validates first and, only if that succeeds, asks for the price description of the single
     * goods item. The dialog then decides whether createOrder runs.
     */
    private fun alertCreateOrderDesc() {
        getOrderInfo()?.let { orderInfo ->
            orderInfo.goods?.let { goods ->
                OrderRepository.default?.getOrderPriceDesc(
                    goods.first().goodsId,
                    goods.first().type
                )?.subscribe({
                    it.data?.let {
                        // With showTips set, the order is created only after the positive button;
                        // otherwise it is created at once. Null data does neither.
                        if (it.showTips) {
                            DialogUtil.twoButtonDialog(
                                this,
                                it.title,
                                it.content,
                                "取消",
                                "继续呼叫",
                                object : CommonDialog.OnDialogClickListener {
                                    override fun onClickPositiveButton() {
                                        // createOrder calls getOrderInfo again, so validation runs
                                        // a second time against the screen as it is now.
                                        createOrder()
                                    }

                                    override fun onClickNegativeButton() {
                                    }
                                }
                            ).show()
                        } else {
                            createOrder()
                        }
                    }
                }, {
                    // Failures here show only the throwable's message, not the API-error handler
                    // used elsewhere.
                    showToast(it.message)
                })
            }
        }


    }

    /**
     * Rebuilds the request from current screen state and submits it; null data in a successful
     * response keeps the page open.
     */
    internal fun createOrder() {
        getOrderInfo()?.let {
            OrderRepository.default?.newCreateOrder(it)?.subscribe({
                it.data?.let {
                    // The callback returns false and the page closes 860 ms after success, giving
                    // any message shown on success time to appear first.
                    WeakRefHandler(Handler.Callback {
                        false
                    }).postDelayed({
                        finish()
                    }, 860L)
                }
            }, {
                showToast(it.message)
            })
        }
    }

    private fun getGoodsInfo() {
        DeviceRepository.default?.getDeviceDetailInfo(realGoodsId)?.subscribe({
            val info = it.data ?: return@subscribe
            goodsInfo = info
            // The three price descriptions fill the goods card and are also handed to the lease
            // view through formatPriceElement.
            priceHour.text = info.priceDesc.toString()
            spanPrice.text = info.spanPriceDesc.toString()
            priceMonth.text = info.monthPriceDesc.toString()
            GlideUtils.load(this, info.url, goodsImage, R.mipmap.ic_logo)
            // The attribute list is replaced as a whole, so a full notifyDataSetChanged follows.
            goodsAttrAdapter.mData = info.attrs
            goodsAttrAdapter.notifyDataSetChanged()
            mechanicalLeaseView.apply {
                // The view gets the valuation method as a string, while the check below compares
                // the integer form.
                valuationMethod = info.valuationMethod.toString()
                formatPriceElement(
                    info.priceDesc,
                    info.spanPriceDesc,
                    info.monthPriceDesc
                )
                // Valuation method 3 limits the lease view to capacity leasing and passes the
                // device quantity along.
                if (3 == info.valuationMethod) {
                    //只能选择按台班租赁
                    onlyEnableCapacityLeaseView(info.quantity)
                }
            }
        }, {
            showAPIError(this, it)
        }).apply { addDisposable(this) }
    }

    /**
     * Delivered on the main thread to any event posted with this tag; it reaches this page because
     * isRegisterEventBus returns true.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "finish_order_confirm")
    fun closeOrderConfirmPage(event: Any) {
        finish()
    }

}
