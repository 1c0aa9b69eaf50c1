/*
 * Builds a lease-ordering form. A radio group picks one of four pricing sub-views, and a separate
 * capacity view is used instead of them when capacity mode is on. The radio listener keeps
 * currentLeaseType and currentLeaseView in step by indexing two parallel lists. Money resets,
 * value collection and date setting are sent to the capacity view in capacity mode and to the
 * active sub-view otherwise. Capacity mode is switched by formatPriceElement, based on
 * valuationMethod, or by onlyEnableCapacityLeaseView, so whichever of these runs last decides the
 * mode. Every sub-view callback is forwarded to one host listener and tagged with a LeaseType
 * code.
 */
package com.selvivex.lorvatix.widget.product

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.visible
import com.selvivex.lorvatix.widget.product.capacity.CapacityLeaseView
import com.selvivex.lorvatix.widget.product.cs_price.CustomerPriceModel
import com.selvivex.lorvatix.widget.product.cs_price.MechanicalCustomerPriceView
import com.selvivex.lorvatix.widget.product.machine_team.MachineTeamView
import com.selvivex.lorvatix.widget.product.month_lease.MonthLeaseView
import com.selvivex.lorvatix.widget.product.time_lease.TimeLeaseView
import com.lorvatix.business.R
import com.lorvatix.business.module.order.model.OrderAmountCalResponse
import com.lorvatix.business.protocol.OrderTypeInfoProtocol
import com.sunyuan.calendarlibrary.model.CalendarDay

/**
 * The view inflates its own layout in the constructors, so every lateinit child below is bound
 * before any public method can run.
 */
class MechanicalLeaseView : BaseLeaseView, LeaseViewInterface {
    private lateinit var leaseType: RadioGroup

    private lateinit var customerPriceView: MechanicalCustomerPriceView
    private lateinit var machineTeamView: MachineTeamView
    private lateinit var timeLeaseView: TimeLeaseView
    private lateinit var monthLeaseView: MonthLeaseView
    /**
     * The capacity view is kept out of leaseViews, so the radio listener never hides or shows it;
     * only the capacity-mode paths change its visibility.
     */
    private lateinit var capacityLeaseView: CapacityLeaseView // 小车租赁选项

    /**
     * Host callback target. It is still null during initView, so callbacks fired by the initial
     * radio check reach nobody.
     */
    private var listener: MechanicalLeaseListener? = null

    /**
     * Must stay in the same order as leaseTypes, because rgListener reads both lists by the same
     * index (0 customer, 1 machine team, 2 time, 3 month).
     */
    private var leaseViews = mutableListOf<BaseLeaseView>()
    private var currentLeaseView: BaseLeaseView? = null

    private var leaseTypes = mutableListOf(
        LeaseType.CUSTOMER,
        LeaseType.MACHINE_TEAM,
        LeaseType.TIME_LEASE,
        LeaseType.MONTH_LEASE
    )
    /**
     * Holds the radio selection even in capacity mode; getValue and setSelectDate only use it when
     * mechanicalLeaseType is QUANTITY.
     */
    private var currentLeaseType = LeaseType.CUSTOMER

    /**
     * Decides whether money, value and date calls go to the capacity view (CAPACITY) or to
     * currentLeaseView (QUANTITY).
     */
    var mechanicalLeaseType: MechanicalLeaseType = MechanicalLeaseType.QUANTITY
        private set

    companion object {
        /**
         * getValue writes KEY_LEASE_TYPE on top of the map that the chosen sub-view returns.
         */
        val KEY_LEASE_TYPE = "key_lease_type"
        val KEY_CS_PRICE = "key_customer_price"
        val KEY_LEASE_START_DATE = "key_lease_start_date"
        val KEY_LEASE_END_DATE = "key_lease_end_date"
        val KEY_LEASE_TIME_LENTH = "key_lease_time_length"
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    fun getListener(): MechanicalLeaseListener? {
        return listener
    }

    fun setListener(listener: MechanicalLeaseListener?) {
        this.listener = listener
    }

    // 只启用小车租赁选项，禁用其他租赁方式
    fun onlyEnableCapacityLeaseView(deviceQuantity: Int? = 0) {
        // Blocks the other radio choices. If rbFixedPrice belongs to the leaseType group, checking
        // it runs rgListener, which hides all four views and, since no branch matches that id,
        // leaves currentLeaseType as it was.
        findViewById<RadioButton>(R.id.rbTimeLease).isEnabled = false
        findViewById<RadioButton>(R.id.rbMachineTeam).isEnabled = false
        findViewById<RadioButton>(R.id.rbMonthLease).isEnabled = false
        findViewById<RadioButton>(R.id.rbFixedPrice).isChecked = true

        capacityLeaseView.visible()
        // formatPriceElement resets this to QUANTITY unless valuationMethod is "3", so this
        // capacity-only setup lasts only if formatting does not run afterwards with another
        // method.
        mechanicalLeaseType = MechanicalLeaseType.CAPACITY
        customerPriceView.gone()
        capacityLeaseView.deviceQuantity(deviceQuantity)
    }

    /**
     * formatPriceElement reads this string; only "3" selects capacity pricing, and any other
     * value, including the default "0", selects per-unit pricing.
     */
    var valuationMethod = "0"

    private fun initView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_mechanical_lease, this)
        leaseType = findViewById(R.id.leaseType)

        customerPriceView = findViewById(R.id.customerPriceView)
        machineTeamView = findViewById(R.id.machineTeamView)
        timeLeaseView = findViewById(R.id.timeLeaseView)
        monthLeaseView = findViewById(R.id.monthLeaseView)
        capacityLeaseView = findViewById(R.id.capacityLeaseView)

        // Registration order here is the index order that rgListener relies on.
        leaseViews.add(customerPriceView)
        leaseViews.add(machineTeamView)
        leaseViews.add(timeLeaseView)
        leaseViews.add(monthLeaseView)

        // This is only the starting value; the check on rbTimeLease below replaces it with
        // timeLeaseView whenever that check changes the selection and fires rgListener.
        currentLeaseView = customerPriceView
        leaseType.setOnCheckedChangeListener(rgListener)

        // The listener is attached before this call so that time lease starts as the active view,
        // and the other views are hidden at the same time.
        leaseType.check(R.id.rbTimeLease)

        customerPriceView.listener = customerPriceListener
        machineTeamView.listener = machineTeamListener
        timeLeaseView.listener = timeLeaseListener
        monthLeaseView.listener = monthLeaseListener
        capacityLeaseView.listener = capacityListener // 小车租赁选项
    }

    /**
     * The declared order of these entries does not match their codes. The codes are what reach the
     * host, e.g. TIME_LEASE sends 0 and CUSTOMER sends 2.
     */
    enum class LeaseType(val value: Int) {
        CUSTOMER(2),
        MACHINE_TEAM(1),
        TIME_LEASE(0),
        MONTH_LEASE(3)
    }

    enum class MechanicalLeaseType(val value: Int) {
        CAPACITY(3), // 小车租赁
        QUANTITY(0) // 按台租赁
    }

    /**
     * Clears only the machine team, time and month views; the customer price and capacity views
     * keep their state.
     */
    override fun cleanUi() {
        machineTeamView.cleanUi()
        timeLeaseView.cleanUi()
        monthLeaseView.cleanUi()
    }

    override fun resetMoney(orderAmountModel: OrderAmountCalResponse) {
        if(mechanicalLeaseType == MechanicalLeaseType.CAPACITY){ // 小车租赁单独处理
            capacityLeaseView.resetMoney(orderAmountModel)
        }else{
            currentLeaseView?.resetMoney(orderAmountModel)
        }
    }

    override fun getValue(): MutableMap<String, Any> {
        if(mechanicalLeaseType == MechanicalLeaseType.CAPACITY){
            val value = capacityLeaseView.getValue()
            // Capacity mode reports the customer code, so the map carries 2 under KEY_LEASE_TYPE
            // rather than a capacity-specific code.
            value[KEY_LEASE_TYPE] = LeaseType.CUSTOMER.value
            return value
        }
        // If no view is active, an empty map is used, so the result always carries at least
        // KEY_LEASE_TYPE.
        val value = currentLeaseView?.getValue() ?: mutableMapOf()
        value[KEY_LEASE_TYPE] = currentLeaseType.value
        return value
    }

    /**
     * A null argument skips that update, leaving the view's previous data or phone number in
     * place.
     */
    fun setCustomerPriceData(cusPriceData: MutableList<CustomerPriceModel>?, servicerTel: String?) {
        if (cusPriceData != null && customerPriceView != null) {
            customerPriceView.setData(cusPriceData)
        }

        if (servicerTel != null && customerPriceView != null) {
            customerPriceView.setServiceTel(servicerTel)
        }
    }

    /**
     * endDate must be non-null for machine team, time lease and capacity mode, because those
     * branches force-unwrap it. Month lease takes only the start date, and the customer-price
     * selection ignores both dates.
     */
    fun setSelectDate(startDate: CalendarDay, endDate: CalendarDay?) {
        if(MechanicalLeaseType.QUANTITY == mechanicalLeaseType){
            when (currentLeaseType) {
                LeaseType.MACHINE_TEAM -> {
                    machineTeamView.setSelectDate(startDate, endDate!!)
                }
                LeaseType.TIME_LEASE -> {
                    timeLeaseView.setSelectDate(startDate, endDate!!)
                }
                LeaseType.MONTH_LEASE -> {
                    monthLeaseView.setSelectDate(startDate)
                }
                else -> {}
            }
        }else{
            capacityLeaseView.setSelectDate(startDate, endDate!!)
        }
    }

    fun setCustomerPriceValue(customerPrice: Int) {
        customerPriceView.setCustomerPrice(customerPrice)
    }

    /**
     * 是否支持后台打款
     * 时间租赁与月租是支持的
     */
    fun isSupportLaterPay(): Boolean {
        // For example, QUANTITY mode with TIME_LEASE gives true, while capacity mode gives false
        // whatever radio button is checked.
        return MechanicalLeaseType.QUANTITY == mechanicalLeaseType &&
                (currentLeaseType == LeaseType.MONTH_LEASE || currentLeaseType == LeaseType.TIME_LEASE)
    }

    /**
     * The first branch formats only the capacity view; the second hides it and formats all four
     * radio-driven views, including the hidden ones.
     */
    override fun formatPriceElement(priceDesc: String, spanPriceDesc: String, suffixForMonth: String) {
        if("3" == valuationMethod){ // 以小车计价
            mechanicalLeaseType = MechanicalLeaseType.CAPACITY
            capacityLeaseView.visible()
            capacityLeaseView.formatPriceElement(priceDesc, spanPriceDesc, suffixForMonth)
        }else{
            mechanicalLeaseType = MechanicalLeaseType.QUANTITY
            capacityLeaseView.gone()
            leaseViews.forEach {
                it.formatPriceElement(priceDesc, spanPriceDesc, suffixForMonth)
            }

        }
    }

    /**
     * Every selection change first hides all four views, then shows the chosen one and reads its
     * type and view from the same index. After any branch, or none, the host is told the order
     * type changed.
     */
    private val rgListener: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            leaseViews.forEach {
                it.gone()
            }
            when (leaseType.checkedRadioButtonId) {
                R.id.rbCustomerPrice -> {
                    customerPriceView.visible()
                    currentLeaseType = leaseTypes[0]
                    currentLeaseView = leaseViews[0]
                }
                R.id.rbMachineTeam -> {
                    machineTeamView.visible()
                    currentLeaseType = leaseTypes[1]
                    currentLeaseView = leaseViews[1]
                }
                R.id.rbTimeLease -> {
                    timeLeaseView.visible()
                    currentLeaseType = leaseTypes[2]
                    currentLeaseView = leaseViews[2]
                }
                R.id.rbMonthLease -> {
                    monthLeaseView.visible()
                    currentLeaseType = leaseTypes[3]
                    currentLeaseView = leaseViews[3]

                    // Picking month lease also reports a length of 1 under code 3, so the host
                    // sees a starting value without the month view firing a change.
                    listener?.onLeaseTimeLengthChanged(
                        LeaseType.MONTH_LEASE.value,
                        1f
                    )
                }
            }
            listener?.onOrderTypeChanged()
        }

    private val customerPriceListener: MechanicalCustomerPriceView.OnMechanicalCustomerListener =
        object : MechanicalCustomerPriceView.OnMechanicalCustomerListener {

            override fun onCustomerPriceClicked(price: Int) {
                listener?.onCustomerPriceClick(price)
            }
        }

    private val machineTeamListener: MachineTeamView.MachineTeamListener =
        object : MachineTeamView.MachineTeamListener {
            override fun onSelectDateClick() {
                listener?.onSelectDateClick()
            }

            override fun onOrderDetailClick() {
                listener?.onOrderDetailClick()
            }

            // Machine team and time lease changes are passed on with their own LeaseType code. The
            // time lease view reports an Int, which is widened to Float to fit the shared
            // callback.
            override fun onLeaseTimeLengthChange(value: Float) {
                listener?.onLeaseTimeLengthChanged(
                    LeaseType.MACHINE_TEAM.value,
                    value
                )
            }

            override fun onTeamHelperClick() {
                listener?.onHelpClick(OrderTypeInfoProtocol.TYPE_MACHINE_TEAM)
            }
        }

    private val timeLeaseListener: TimeLeaseView.TimeLeaseListener =
        object : TimeLeaseView.TimeLeaseListener {
            override fun onSelectDateClick() {
                listener?.onSelectDateClick()
            }

            override fun onOrderDetailClick() {
                listener?.onOrderDetailClick()
            }

            override fun onLeaseTimeLengthChange(value: Int) {
                listener?.onLeaseTimeLengthChanged(
                    LeaseType.TIME_LEASE.value,
                    value.toFloat()
                )
            }

            override fun onTimeHelperClick() {
                listener?.onHelpClick(OrderTypeInfoProtocol.TYPE_TIME_LEASE)
            }
        }

    private val monthLeaseListener: MonthLeaseView.MonthLeaseListener =
        object : MonthLeaseView.MonthLeaseListener {
            override fun onSelectDateClick() {
                // The month view's date click goes to the single-date callback, unlike the other
                // views, which ask for a date range.
                listener?.onSelectSingleDateClick()
            }

            override fun onOrderDetailClick() {
                listener?.onOrderDetailClick()
            }

            override fun onMonthHelperClick() {
                listener?.onHelpClick(OrderTypeInfoProtocol.TYPE_MONTH_LEASE)
            }
        }

    // 小车租赁选项
    private val capacityListener: CapacityLeaseView.CapacityLeaseListener =
        object : CapacityLeaseView.CapacityLeaseListener {
            override fun onOrderDetailClick() {
                listener?.onOrderDetailClick()
            }

            override fun onSelectDateClick() {
                listener?.onSelectDateClick()
            }

            // Capacity changes reuse the time-length callback under the customer code 2, the same
            // code getValue writes in capacity mode.
            override fun onCapacityChange(value: Float) {
                listener?.onLeaseTimeLengthChanged(LeaseType.CUSTOMER.value, value)
            }

            override fun onCapacityHelperClick() {
                listener?.onHelpClick(10)
            }
        }

    /**
     * Implemented by the host screen. Every child-view event arrives here, and the lease-type
     * argument carries LeaseType codes.
     */
    interface MechanicalLeaseListener {
        // 人工金额处理
        fun onCustomerPriceClick(currentPrice: Int)

        // 选择日期处理
        fun onSelectDateClick()

        // 选择单独日期
        fun onSelectSingleDateClick()

        fun onOrderDetailClick()

        // 租赁方式切换的事件
        fun onOrderTypeChanged()

        // 当租赁的时间或者数量有改变了之后
        fun onLeaseTimeLengthChanged(leaseType: Int, value: Float)

        fun onHelpClick(type: Int)
    }
}
