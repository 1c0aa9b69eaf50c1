/*
 * Shows one order's details and lets the merchant act on it: grab the order, sign, start timing,
 * finish with an SMS code, cancel, or confirm a customer's cancel. onResume and two event-bus
 * subscribers call getOrderInfo. It stores the response in orderDetailInfo and passes it to
 * refreshUI, which rebuilds the header, business block, goods, amount rows and bottom buttons from
 * orderStatus via OrderDetailHelper. Each action calls OrderRepository, registers the subscription
 * with addDisposable, and on success re-fetches, opens another route or leaves the page. initViews
 * must set orderId before onResume fetches.
 */
package com.lorvatix.business.module.order

import android.Manifest
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.selvivex.library.ext.visible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.widget.AutoInputView
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.WeakRefHandler
import com.selvivex.lorvatix.widget.OrderDetailHeaderStatusView
import com.selvivex.lorvatix.widget.OrderDetailHeaderTimerView
import com.lorvatix.business.R
import com.lorvatix.business.adpter.ListDataAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.bean.ListItemBean
import com.lorvatix.business.data.repository.InstallmentRepository
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.module.order.adapter.GoodsAttrAdapter
import com.lorvatix.business.module.order.model.OrderDetailResponse
import com.lorvatix.business.module.order.model.PayTimeType
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import com.lorvatix.business.utils.PlayerManager
import com.lorvatix.business.widget.DialogFactory
import com.lorvatix.business.widget.OrderMenuPopup
import com.lorvatix.business.widget.SlideView

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import com.tbruyelle.rxpermissions2.RxPermissions

import java.net.URLEncoder

/**
 * 订单详情
 */

class OrderDetailActivity : BaseDefaultActivity() {

    /**
     * Holds the status-style header view; a new instance is created on each refreshStatus whose
     * header type is STATUS.
     */
    var layoutOrderStatus: OrderDetailHeaderStatusView? = null
    /**
     * Kept between refreshes so the next refreshStatus can call remove() on the previous countdown
     * header before clearing the container.
     */
    var layoutOrderTimer: OrderDetailHeaderTimerView? = null

    /**
     * Taken from the "orderId" extra, or "" when it is absent; every repository call and timer
     * route uses it.
     */
    private lateinit var orderId: String
    /**
     * Created on the first tap of the title bar's right icon and reused on later taps.
     */
    var popupWindow: OrderMenuPopup? = null
    private lateinit var ivTitleRight: ImageView

    /**
     * One listener instance is shared by every countdown header that refreshStatus creates.
     */
    private val timerViewListener =
        object : OrderDetailHeaderTimerView.OnOrderDetailHeaderTimerListener {
            override fun onTimer(second: Long) {

            }

            // When the countdown ends, the page closes 6500 ms later; the handler's callback
            // returns false and is only used to post that runnable.
            override fun onTimerComplete() {
                val handler = WeakRefHandler(Handler.Callback {
                    return@Callback false
                })
                handler.postDelayed(Runnable {
                    finish()
                }, 6500)
            }
        }

    /**
     * Last successful response; it stays null until the first load, so the contact buttons,
     * startOrder and completeOrder do nothing before then.
     */
    private var orderDetailInfo: OrderDetailResponse? = null


    override fun isRegisterEventBus() = true

    private val goodsAttrAdapter by lazy { GoodsAttrAdapter() }
    /**
     * Shows the goods attributes in two columns.
     */
    private val layoutManger by lazy {
        GridLayoutManager(this, 2)
    }

    private val orderDescAdapter by lazy { ListDataAdapter() }
    private val orderDescLayoutManager by lazy { LinearLayoutManager(this) }

    override fun getLayoutResID(): Int {
        return R.layout.activity_order_detail
    }

    /**
     * Left empty because loading happens in onResume, so it runs again each time the page returns
     * to the foreground.
     */
    override fun getData() {

    }

    override fun initViews() {

        orderId = intent.getStringExtra("orderId") ?: ""

        titleBar.setTitleBarElevation(0f)
        // Used as the popup's anchor, and refreshOrderOptions shows or hides it by order status.
        ivTitleRight = titleBar.findViewById(R.id.bar_option)
        titleBar.setOnRightImageViewClickListener {
            if (popupWindow == null) {
                popupWindow = OrderMenuPopup(this,
                    OrderMenuPopup.OnMenuClickedListener {
                        showCancelDialog()
                    })
                // Turns off the popup's blur and gives it a transparent background.
                popupWindow?.setBlurBackgroundEnable(false)?.setBackgroundColor(0)

            }
            // The popup's only menu action opens showCancelDialog.
            popupWindow?.showPopupWindow(ivTitleRight)
        }

        goodsAttr.layoutManager = layoutManger
        goodsAttr.adapter = goodsAttrAdapter

        orderAmountDescRecyclerView.layoutManager = orderDescLayoutManager
        orderAmountDescRecyclerView.adapter = orderDescAdapter

        //联系商家
        layoutMsg.onClick {
            orderDetailInfo?.let {
                ChatUtils.getInstance().chat(this, it.name, it.easemobUserName)
            }
        }

        //联系公交
        layoutCallBus.onClick {
            orderDetailInfo?.let {
                // Permission is requested on every tap; the call is placed only when it is
                // granted, otherwise a toast asks the user to enable dialing.
                RxPermissions(this).request(Manifest.permission.CALL_PHONE)
                    .subscribe { granted ->
                        if (granted) {
                            // Uses the same phone field that refreshBusiness checks to decide
                            // whether the business block is visible.
                            AppUtils.call(this, orderDetailInfo?.phone)
                        } else {
                            // Oups permission denied
                            showToast("请打开拨号权限")
                        }
                    }
            }
        }

        //抢单
        btnGetOrder.onClick {
            acceptOrder()
        }

        //手工签约
        btnBusSign.onClick {
            businessSign()
        }

        //开始工作
        sbStart.addSlideListener(object : SlideView.OnSlideListener {
            override fun onSlideSuccess() {
                startOrder()
            }
        })

        //完成工作
        sbComplete.addSlideListener(object : SlideView.OnSlideListener {
            override fun onSlideSuccess() {
                completeOrder()
            }
        })

        //客户取消订单
        btnConfirmCancel.onClick {
            confirmOrderCancel()
        }

        btnGotoTimer.onClick {
            // Opens the timer page for this order; startWork opens the same route after starting
            // work.
            AppRouter.openPath(this@OrderDetailActivity, "/timer?orderId=${orderId}")
        }

    }

    override fun onResume() {
        super.onResume()
        // Re-fetches with a loading indicator on every resume, for example after coming back from
        // the timer or web page.
        getOrderInfo(orderId)
    }

    /**
     * 获取订单详情
     */
    fun getOrderInfo(orderId: String, showLoading: Boolean = true) {
        // The request is disposed with the page. Any error shows its message and then closes the
        // page, so a failed load never leaves a half-filled screen.
        OrderRepository.default?.getOrderDetail(orderId, showLoading)
            ?.subscribe({
                // A response without data is ignored, so the screen and orderDetailInfo keep their
                // previous state.
                it.data?.let { data ->
                    orderDetailInfo = data
                    refreshUI(data)
                }
            }, {
                showToast(it.message)
                finish()
            }).let {
                addDisposable(it)
            }
    }

    private fun refreshUI(data: OrderDetailResponse) {
        // layoutContent is made visible here, on the first response that has data.
        layoutContent.visible()
        refreshBackground(data)
        refreshStatus(data)
        refreshBusiness(data)
        refreshProjectDate(data)
        refreshGoods(data)
        refreshOrderDetail(data)
        refreshOrderOptions(data)
    }

    /**
     * 刷新头部背景
     */
    private fun refreshBackground(data: OrderDetailResponse) {
        headerBackground.setImageResource(
            OrderDetailHelper.orderBackground(data.orderStatus)
        )
    }

    /**
     * 刷新状态
     */
    private fun refreshStatus(data: OrderDetailResponse) {
        // Both header kinds are rebuilt on every refresh; after this clear, exactly one header
        // sits in layoutStatus.
        layoutOrderTimer?.remove()
        layoutStatus.removeAllViews()

        //头部状态控件
        val type = OrderDetailHelper.orderHeaderType(data.orderStatus)
        if (OrderHeaderType.STATUS == type) {
            layoutOrderStatus = OrderDetailHeaderStatusView(this)
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutStatus.addView(layoutOrderStatus, lp)
            // isOnline is true only when payType equals PayTimeType.LATER.value.
            val isOnline = PayTimeType.LATER.value == data.payType
            layoutOrderStatus?.updateOrderStatus(
                data.orderStatusDesc,
                data.orderStatusFullDesc,
                isOnline,
                OrderDetailHelper.orderStatusIcon(data.orderStatus)
            )
        } else {
            layoutOrderTimer = OrderDetailHeaderTimerView(this)
            // Attaches the shared listener before updateUI so the countdown's callbacks reach it.
            layoutOrderTimer?.onTimerListener = timerViewListener
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutStatus.addView(layoutOrderTimer, lp)
            layoutOrderTimer?.updateUI(
                OrderDetailHelper.orderTimerBackground(data.orderStatus),
                data.expireSecond,
                data.orderStatusFullDesc
            )
        }
    }

    /**
     * 刷新商家信息
     */
    private fun refreshBusiness(data: OrderDetailResponse) {
        // A null or empty phone hides the whole business block, and the name and avatar are not
        // loaded.
        if (data.phone.isNullOrEmpty()) {
            layoutBusinessInfo.gone()
            return
        }

        layoutBusinessInfo.visible()
        tvBusinessName.text = data.name.toString()
        GlideUtils.loadAvatar(this, data.headUrl, ivAvatar)
    }

    /**
     * 刷新项目日期
     */
    private fun refreshProjectDate(data: OrderDetailResponse) {
        joinProjectDate.text =
            ("入场时间: ${data.rentStartDate}      退场时间: ${data.rentEndDate}")
        tvProjectAddress.text = ("项目地址: ${data.fullAddress}")
    }

    /**
     * 刷新商品信息
     */
    private fun refreshGoods(data: OrderDetailResponse) {
        // Only the first goods entry is shown, so the response is expected to carry at least one.
        goodsAttrAdapter.mData = data.goods[0].attrs
        priceHour.text = data.goods[0].priceDesc.toString()
        priceMonth.text = data.goods[0].monthPriceDesc.toString()
        spanPrice.text = data.goods[0].spanPriceDesc.toString()
        GlideUtils.load(this, data.goods[0].goodsImgUrl, goodsImage, R.mipmap.ic_logo)
    }

    /**
     * 刷新订单详情
     */
    private fun refreshOrderDetail(data: OrderDetailResponse) {
        // Rows appear in the order they are added; optional rows are skipped when their field is
        // null.
        val list = ArrayList<ListItemBean>()
        data.goods[0].quantityDesc?.let { list.add(ListItemBean("使用时长", it, 0)) }
        data.remark?.let { list.add(ListItemBean("备注", it, 0)) }
        list.add(ListItemBean("服务费", data.fee, 0))
        list.add(ListItemBean("优惠价", data.discountAmount, 1))
        list.add(ListItemBean("合计", data.orderAmount, 2))
        data.workHours?.let { list.add(ListItemBean("工作时长", it, 0)) }
        // Actual income is left out when usedAmount is empty or exactly "￥0"; by this string
        // comparison, "￥0.00" would still be listed.
        if (data.usedAmount.isNotEmpty() && data.usedAmount != "￥0") {
            list.add(ListItemBean("实际收入", data.usedAmount, 0))
        }
        list.add(ListItemBean("订单号", data.orderId, 0))
        list.add(ListItemBean("创建时间", data.createTime, 0))
        data.paidTime?.let { list.add(ListItemBean("付款时间", it, 0)) }
        orderDescAdapter.addData(list)
    }

    /**
     * 刷新底部按钮
     */
    private fun refreshOrderOptions(data: OrderDetailResponse) {
        ivTitleRight.setVisible(OrderDetailHelper.cancelButtonIsVisible(data.orderStatus))
        // Hides every child first so buttons from a previous status do not linger; the loop then
        // reveals only the ones listed for the current status.
        layoutOptions.children.forEach { it.gone() }
        val options = OrderDetailHelper.orderOptions(data.orderStatus)
        // An empty option list hides the whole bottom bar.
        if (options.isNotEmpty()) {
            layoutOptions.visible()
            options.forEach {
                when (it) {
                    OrderOptionButton.NEW_ORDER -> {
                        btnGetOrder.visible()
                    }

                    OrderOptionButton.SING -> {
                        btnBusSign.visible()
                    }

                    OrderOptionButton.ORDER_BEGIN -> {
                        // The start slider sits inside layoutConfirmCancelAndStart, so that
                        // container must be shown too.
                        layoutConfirmCancelAndStart.visible()
                        sbStart.visible()
                    }

                    OrderOptionButton.ORDER_COMPLETE -> {
                        sbComplete.visible()
                    }

                    OrderOptionButton.ORDER_PAUSE -> {
                        btnGotoTimer.visible()
                    }
                }
            }
        } else {
            layoutOptions.gone()
        }
        // Visibility follows data.cancelConfirm, whatever the order status is.
        btnConfirmCancel.setVisible(data.cancelConfirm)
    }

    /**
     * 取消当前订单
     */
    fun showCancelDialog() {
        // Reached from the popup menu item.
        CommonDialog.showDialog(
            this,
            title = "提示",
            content = "是否取消当前订单？",
            negativeTxt = "取消",
            positiveTxt = "确认",
            onButtonClick = object : CommonDialog.OnDialogClickListener {
                override fun onClickNegativeButton() {
                }

                // After the cancel succeeds, a voice prompt plays and the page is left.
                override fun onClickPositiveButton() {
                    OrderRepository.default?.cancelOrder(orderId)
                        ?.subscribe({

                            val playerManager = PlayerManager.default
                            playerManager?.play("https://speech.example/third/speech/20090216588234351616.mp3")

                            onBackPressed()
                        }, {
                            // On failure the error is shown and the page stays open.
                            this@OrderDetailActivity.showAPIError(it)
                        })
                        .let { addDisposable(it) }
                }

            })
    }

    /**
     * 同意工作
     */
    private fun acceptOrder() {
        // On success a voice prompt plays and the order is re-fetched without a loading indicator,
        // so the buttons switch to the new status.
        OrderRepository.default?.grabOrder(orderId)
            ?.subscribe({

                val playerManager = PlayerManager.default
                playerManager?.play("https://speech.example/third/speech/20090217447674040320.mp3")

                getOrderInfo(orderId, false)
            }, {
                showAPIError(it)
            }).let {
                addDisposable(it)
            }
    }

    /**
     * 商家签约
     */
    private fun businessSign() {

        if (orderId == null) {
            return
        }

        // Asks whether the merchant already has an account: if so, the returned url opens in the
        // web view, URL-encoded so its own query string stays inside the single url parameter; if
        // not, the signing dialog opens.
        InstallmentRepository.default?.checkMerchantSynthesize(
            orderId = orderId
        )?.subscribe({
            // A response without data does nothing.
            it.data?.let { data ->
                if (data.account) {
                    AppRouter.openPath(this, "/webview?url=" + URLEncoder.encode(data.url, Charsets.UTF_8.name()))
                } else {
                    DialogFactory.showBusinessSignDialog(this, orderId)
                }
            }
        }, {
            // Errors only show a toast; this subscription is not passed to addDisposable.
            showToast(it.message)
        })

    }

    /**
     * 订单开始
     */
    private fun startOrder() {
        orderDetailInfo?.let {
            // Status 10 blocks the start with a notice and resets the slider so it can be slid
            // again; any other status asks for confirmation first.
            if (it.orderStatus == 10) {
                showNoPayNoticeDialog()
                sbStart.reset()
            } else {
                showLiveDialog()
            }
        }
    }

    /**
     * 提示未支付不能开始工作
     */
    private fun showNoPayNoticeDialog() {
        // negativeTxt is null, so the notice has a single confirm button with no action.
        CommonDialog.showDialog(
            this,
            title = "提示",
            content = "客户尚未支付服务款，暂无法开始订单",
            negativeTxt = null,
            positiveTxt = "确认",
            onButtonClick = object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {

                }

                override fun onClickNegativeButton() {
                }
            })
    }

    /**
     * 是否工作
     */
    private fun showLiveDialog() {
        CommonDialog.showDialog(
            this,
            title = "",
            content = "是否确认开始订单计时",
            negativeTxt = "取消",
            positiveTxt = "确认",
            onButtonClick = object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // Starting passes an empty validateCode; finishing uses the same call with the
                    // code typed in showInputAuthCodeDialog.
                    OrderRepository.default?.startOrFinishOrder(
                        orderId = orderId,
                        validateCode = ""
                    )?.subscribe({
                        // A successful start triggers a second request, startOrStopWork, inside
                        // startWork.
                        startWork()
                    }, {
                        this@OrderDetailActivity.showAPIError(it)
                    }).let {
                        addDisposable(it)
                    }
                }

                override fun onClickNegativeButton() {
                    // Cancelling resets the slider; on the confirm path the slider is not reset
                    // here.
                    sbStart.reset()
                }
            }
        )
    }

    /**
     * 开始计时并跳转计时页
     */
    fun startWork() {
        // After work starts, a voice prompt plays and the timer page opens 1500 ms later.
        OrderRepository.default?.startOrStopWork(orderId)
            ?.subscribe({

                val playerManager = PlayerManager.default
                playerManager?.play("https://speech.example/third/speech/20090217449913798656.mp3")

                // The callback returns false; the handler is only used for the delayed navigation.
                val handler = WeakRefHandler(Handler.Callback {
                    return@Callback false
                })

                handler.postDelayed({
                    AppRouter.openPath(this, "/timer?orderId=${orderId}")
                }, 1500)

            }, {
                showAPIError(it)
            }).let {
                addDisposable(it)
            }
    }

    /**
     * 结束工作
     */
    private fun completeOrder() {
        // The confirm dialog opens only once details are loaded, but the slider is reset in every
        // case so it can be slid again.
        orderDetailInfo?.let {
            showFinishOrderDialog()
        }
        sbComplete.reset()
    }

    private fun showFinishOrderDialog() {
        CommonDialog.showDialog(
            this,
            title = "提示",
            content = "是否确认完成当前订单？",
            negativeTxt = "取消",
            positiveTxt = "确认",
            onButtonClick = object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // Confirming does not finish the order; it requests a verification code first.
                    getCode()
                }

                override fun onClickNegativeButton() {
                }
            }
        )
    }

    /**
     * 发送完成订单验证码
     */
    private fun getCode() {
        // On success a toast confirms the code was sent and the code dialog opens; the order is
        // finished only after the code is entered.
        OrderRepository.default?.getOrderCode(orderId)
            ?.subscribe({
                showToast(getString(R.string.mobile_code_send_success))
                showInputAuthCodeDialog()
            }, {
                showAPIError(it)
            }).let {
                addDisposable(it)
            }
    }

    /**
     * 商家确认取消订单
     */
    private fun confirmOrderCancel() {
        CommonDialog.showDialog(
            this,
            title = "提示",
            content = "是否确认取消订单？",
            negativeTxt = "取消",
            positiveTxt = "确认",
            onButtonClick = object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // On success the order is re-fetched without a loading indicator so the bottom
                    // buttons reflect the cancel.
                    OrderRepository.default?.confirmCancelOrder(orderId)
                        ?.subscribe({
                            showToast("取消成功")
                            getOrderInfo(orderId, false)
                        }, {
                            this@OrderDetailActivity.showAPIError(it)
                        }).let {
                            addDisposable(it)
                        }
                }

                override fun onClickNegativeButton() {

                }
            })
    }

    /**
     * 展示输入验证码对话框
     */
    private fun showInputAuthCodeDialog() {

        // The dialog is shown before its window content is set; AlertDialog installs its own
        // layout when first shown, so setting the view afterwards replaces it.
        var dialog = AlertDialog.Builder(this).create()
        dialog.show()
        var view = LayoutInflater.from(this).inflate(R.layout.dialog_auth_code, null)
        dialog.window?.setContentView(view)
        // Clearing FLAG_ALT_FOCUSABLE_IM allows the soft keyboard to appear for the code input.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val authCodeInput = view.findViewById<AutoInputView>(R.id.authCodeInput)
        val ivClose = view.findViewById<ImageView>(R.id.ivCloseTradePwd)

        // Back and outside touches are ignored, so only the close icon or a successful submit
        // dismisses the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        RxClick.clicks(ivClose, OnClickListener { dialog.dismiss() })

        authCodeInput.requestFocus()
        authCodeInput.inputListener = object : AutoInputView.InputListener {
            // The code sent is read from authCodeInput.text, not from the pwd argument.
            override fun onInputCompleted(pwd: String) {

                OrderRepository.default?.startOrFinishOrder(
                    orderId = orderId,
                    validateCode = authCodeInput.text.toString()
                )?.subscribe({
                    // On success the page re-fetches and the dialog closes; on failure the dialog
                    // stays open so another code can be entered.
                    getOrderInfo(orderId)
                    dialog.dismiss()
                }, {
                    this@OrderDetailActivity.showAPIError(it)
                }).let {
                    addDisposable(it)
                }
            }
        }
    }

    /**
     * 订单状态变更通知刷新
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "orderStatusChanged")
    fun onOrderStatusChanged(event: String) {
        // The event payload is ignored; any status change triggers a full re-fetch with a loading
        // indicator.
        getOrderInfo(orderId, showLoading = true)
    }

    /**
     * Handled the same way as "orderStatusChanged": the payload is ignored and the order is
     * re-fetched.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshOrder")
    fun refreshOrder(event: String) {
        getOrderInfo(orderId, showLoading = true)
    }
}
