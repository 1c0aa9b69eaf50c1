/*
 * Home screen that shows one scrolling list built from three adapters joined in a ConcatAdapter: a
 * header with statistics, wallet and banners, the order rows, and an empty placeholder. onStart
 * resets to page 1 and fires five independent requests, and each result updates the header
 * adapter, the order adapter or button visibility. Paging shares the pageNum field: refresh and
 * new-order timeout set it to 1, load-more increments it, and getOrderList replaces rows on page 1
 * and appends otherwise. deviceStatus, filled from user info, decides which controls show, and the
 * start/stop button's own text serves as the take-order state.
 */
package com.lorvatix.business.module.main

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.base.BaseFragment
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.selvivex.library.ext.visible
import com.selvivex.library.widget.CommonDialog
import com.orhanobut.logger.Logger
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.lorvatix.business.App
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.repository.RecommendRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.repository.WalletRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.device.AddDeviceActivity
import com.lorvatix.business.module.main.adapter.EmptyAdapter
import com.lorvatix.business.module.main.adapter.MainHeaderAdapter
import com.lorvatix.business.module.main.adapter.OrderListAdapter
import com.lorvatix.business.module.main.bean.BannerBean
import com.lorvatix.business.module.main.bean.OrderListBean
import com.lorvatix.business.module.order.ConfirmOrderActivity
import com.lorvatix.business.module.wallet.WalletActivity
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import com.lorvatix.business.utils.PlayerManager
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_main.*

/**
 * Description: 首页
 */
class MainFragment : BaseFragment() {

    /**
     * 页码
     */
    private var pageNum = 1
    // Audit status of the device as a string; "2" shows the order controls, "0" makes the
    // add-device button only show a toast, and it keeps "2" until user info supplies another
    // value.
    private var deviceStatus = "2"

    /**
     * 列表适配器
     */
    private val orderListAdapter by lazy { ConcatAdapter() }

    /**
     * 头部适配器
     */
    private val mainHeaderAdapter by lazy {
        MainHeaderAdapter().apply {
            listener = object : MainHeaderAdapter.OnMainHeaderListener {
                override fun onExtractClick() {
                    WalletActivity.start(requireActivity())
                }

                // Only banners with a non-empty url navigate; the url is passed as the url query
                // parameter of the in-app webview route.
                override fun onBannerClick(data: BannerBean) {
                    if (!data.url.isNullOrEmpty()) {
                        AppRouter.openPath(requireContext(), "/webview?url=${data.url}")
                    }
                }
            }
        }
    }

    /**
     * 订单列表适配器
     */
    private val orderAdapter by lazy {
        OrderListAdapter().apply {
            listener = object : OrderListAdapter.OnOrderListClickListener {
                override fun onItemClick(data: OrderListBean) {
                    AppRouter.openPath(requireContext(), "/order_detail?orderId=${data.orderId}")
                }

                // Chat needs the contact's chat user name; ChatUtils asks for permissions first
                // and calls back with whether they were granted.
                override fun onMsgClick(name: String, easeMobUserName: String?) {
                    if (easeMobUserName.isNullOrEmpty()) {
                        showToast("未找到联系人信息")
                        return
                    }
                    ChatUtils.getInstance().requestPermission {
                        if (it) {
                            ChatUtils.getInstance().chat(requireActivity(), name, easeMobUserName)
                        } else {
                            showToast("请允许使用相关权限")
                        }
                    }
                }

                override fun onPhoneClick(phone: String) {
                    // RxPermissions emits one Boolean for the single CALL_PHONE request, so onNext
                    // decides between dialing and a toast; the other callbacks do nothing.
                    RxPermissions(requireActivity()).request(Manifest.permission.CALL_PHONE)
                        .subscribe(object : Observer<Boolean> {
                            override fun onComplete() {}
                            override fun onSubscribe(d: Disposable) {}
                            override fun onNext(granted: Boolean) {
                                if (granted) {
                                    AppUtils.call(context, phone)
                                } else {
                                    showToast("请打开拨号权限")
                                }
                            }

                            override fun onError(e: Throwable) {}
                        })
                }

                // When a new order times out, the list is reloaded from page 1.
                override fun onNewOrderTimeout() {
                    // 获取订单列表
                    pageNum = 1
                    getOrderList()
                }
            }
        }
    }

    /**
     * 空适配器
     */
    private val emptyAdapter by lazy { EmptyAdapter() }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun initView(view: View) {
        // The header stays first and the empty placeholder last, so the placeholder shows below
        // the header when there are no orders.
        orderListAdapter.addAdapter(mainHeaderAdapter)
        orderListAdapter.addAdapter(orderAdapter)
        orderListAdapter.addAdapter(emptyAdapter)
        (rvOrderList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvOrderList.layoutManager = LinearLayoutManager(activity)
        rvOrderList.adapter = orderListAdapter
        srlMain.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageNum = 1
                getOrderList()
            }
        })
        srlMain.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page number advances before the request, and the next page is fetched with
                // that value (a failed request takes it back); pull-to-refresh resets it to 1.
                pageNum += 1
                getOrderList()
            }
        })
        /**
         * 开启/停止接单按钮
         */
        btnStartWork.onClick {
            takeOrder()
        }
        btnCreateOrder.onClick {
            AppRouter.openPath(requireContext(), "/device_list?type=create_order")

        }
        btnAddDevice.onClick {
            // Any value other than "0" opens AddDeviceActivity; with "2" the button is hidden
            // anyway by getUserInfo.
            when (deviceStatus) {
                "0" -> showToast("设备正在审核中")
                else -> start(AddDeviceActivity())
            }
        }
    }

    override fun requestData() {

    }

    override fun onStart() {
        super.onStart()
        if (activity == null) {
            return
        }
        // Every return to the foreground reloads all home-screen data, the order list from page 1
        // so that it replaces the rows shown.
        pageNum = 1
        getData()

    }

    // The five requests run at once with no order between them, since each one writes to a
    // separate part of the screen.
    private fun getData() {
        getStatisticData()
        getOrderList()
        getWalletBalance()
        getUserInfo()
        getBanner()
    }

    fun getUserInfo() {
        // With goodsRealAuditStatus "2" the order controls show and add-device hides; any other
        // value does the reverse, e.g. "0" shows add-device, which then only toasts. A null status
        // hides the order controls but leaves deviceStatus as it was.
        UserRepository.getDefault()?.getUserInfo(false)?.subscribe({ result ->
            if (result.data != null) {
                val data = result.data
                if (data.goodsRealAuditStatus != null) {
                    deviceStatus = data.goodsRealAuditStatus
                    layoutOptionOrder.setVisible("2".contentEquals(deviceStatus))
                    btnAddDevice.setVisible(!"2".contentEquals(deviceStatus))
                } else {
                    layoutOptionOrder.gone()
                    btnAddDevice.visible()
                }
                setButtonStatus(data.takeOrderStatus)
            }
        }) {
            activity!!.showAPIError(it)
        }.apply { addDisposable(this) }
    }

    // Status 0 means orders are currently being taken, so the button offers to stop; every other
    // value offers to start. The early return covers a callback that arrives when the synthetic
    // view lookup gives null.
    private fun setButtonStatus(status: Int) {
        if (btnStartWork == null) return
        if (status == 0) {
            // 状态为 0 时显示停止接单
            btnStartWork.setBackgroundResource(R.drawable.bg_all_radius_red_5bg)
            btnStartWork.text = "停止接单"

        } else {
            btnStartWork.setBackgroundResource(R.drawable.bg_all_radius_blue_5dp)
            btnStartWork.text = "开始接单"
        }
    }

    /**
     * 开启接单 传按钮是开始接单的状态，执行接单逻辑，停止接的时候要判断是否有未完成的订单
     */
    private fun takeOrder() {
        // The label set by setButtonStatus is the only state read here; takeOrder(0) starts taking
        // orders and takeOrder(1) stops, matching the 0-means-active rule in setButtonStatus.
        if (btnStartWork.text == "开始接单") {
            OrderRepository.getDefault()?.takeOrder(0)?.subscribe({
                if (btnStartWork == null) return@subscribe
                btnStartWork.setBackgroundResource(R.drawable.bg_all_radius_red_5bg)
                btnStartWork.text = "停止接单"
                // On a successful start the button switches to stop styling and PlayerManager
                // plays an audio clip.
                PlayerManager.getDefault()?.play("https://speech-cdn.example/third/speech/20090217445883072512.mp3")

            }) {
                activity!!.showAPIError(it)
            }.apply { addDisposable(this) }
        } else {
            // Before stopping, the server is asked whether orders are still open: true shows a
            // notice with only a confirm button and nothing else happens, while false asks for
            // confirmation and only confirm sends the stop request.
            OrderRepository.getDefault()?.verifyStopOrder()?.subscribe({
                if (it.data) {
                    CommonDialog.showDialog(
                        activity!!,
                        "提示",
                        "您有尚未处理完成的订单，请先进行处理",
                        null,
                        "确认", object : CommonDialog.OnDialogClickListener {
                            override fun onClickPositiveButton() {

                            }

                            override fun onClickNegativeButton() {
                            }
                        }
                    )
                } else {
                    CommonDialog.showDialog(
                        activity!!,
                        "提示",
                        "是否停止接单？",
                        "取消",
                        "确认", object : CommonDialog.OnDialogClickListener {
                            override fun onClickPositiveButton() {
                                OrderRepository.getDefault()?.takeOrder(1)?.subscribe({
                                    // The button goes back to start styling only after the stop
                                    // request succeeds; a failure leaves the stop label in place.
                                    btnStartWork.setBackgroundResource(R.drawable.bg_all_radius_blue_5dp)
                                    btnStartWork.text = "开始接单"
                                }) {
                                    activity!!.showAPIError(it)
                                }.apply { addDisposable(this) }
                            }

                            override fun onClickNegativeButton() {
                            }
                        }
                    )
                }
            }) {
                activity!!.showAPIError(it)
            }.apply { addDisposable(this) }
        }
    }

    /**
     * 获取统计数据
     */
    private fun getStatisticData() {
        // A response with null data leaves the header's statistics unchanged.
        OrderRepository.getDefault()?.getStatisticData()?.subscribe({
            it.data?.apply {
                mainHeaderAdapter.statisticData = this
            }
        }) {
            activity!!.showAPIError(it)
        }.apply { addDisposable(this) }
    }

    /**
     * 获取钱包余额
     */
    private fun getWalletBalance() {
        WalletRepository.getDefault()?.getWalletBalance()?.subscribe({ result ->
            result.data?.apply {
                mainHeaderAdapter.wallet = this
            }
        }) {
            activity!!.showAPIError(it)
        }.apply { addDisposable(this) }
    }

    /**
     * 获取首页banner图
     */
    private fun getBanner() {
        // The banner list is replaced only when the response holds at least one banner, so an
        // empty or null result keeps the previous banners. The lifecycle owner is set before the
        // list, and a failure is only logged, with no error shown.
        RecommendRepository.getDefault()?.getHomeBanner()?.subscribe({ result ->
            result.data?.apply {
                if (isNotEmpty()) {
                    mainHeaderAdapter.lifecycleOwner = this@MainFragment
                    mainHeaderAdapter.listBanner = toMutableList()
                }
            }
        }) {
            Logger.d(it.message)
        }
    }

    /**
     * 获取订单列表
     */
    internal fun getOrderList() {
        // Nothing is requested when the user is not logged in.
        if (!AccountManager.getDefault().isLogin()) return
        OrderRepository.getDefault()
            ?.getOrderList(
                index = true,
                pageNum = pageNum
            )?.subscribe({ list ->
                list.data?.let { orderAdapter.addData(it.records, 1 == pageNum) }
                // The placeholder flag is written only when it differs from the new emptiness of
                // the order data.
                if (emptyAdapter.showEmpty != orderAdapter.mData.isEmpty()) {
                    emptyAdapter.showEmpty = orderAdapter.mData.isEmpty()
                }
                srlMain.finishRefresh()
                srlMain.finishLoadMore()
                // Load-more stays enabled while fewer rows are loaded than the server's total:
                // with total 25, 20 loaded rows keep it on and 25 turn it off. Null data counts as
                // total 0 and turns it off.
                srlMain.setEnableLoadMore(orderAdapter.mData.size < (list.data?.total ?: 0))
            }) {
                // A failed next page is asked for again on the next load-more.
                if (pageNum > 1) pageNum--
                activity!!.showAPIError(it)
                srlMain.finishRefresh()
                srlMain.finishLoadMore()
            }.apply {
                addDisposable(this)
            }
    }


    // Reads the order id stored in App.needWriteOffOrderId, which must be set because !! throws
    // otherwise. On success it reports that a verification code was texted to the customer and
    // opens ConfirmOrderActivity for the same order.
    fun getCode() {
        val orderId = App.needWriteOffOrderId.get()
        OrderRepository.getDefault()?.getOrderCode(orderId!!)
            ?.subscribe({
                showToast("已向客户发送短信核验码")
                ConfirmOrderActivity.start(activity!!, orderId!!)
            }) {
                activity!!.showAPIError(it)
            }.apply {
                addDisposable(this)
            }
    }
}
