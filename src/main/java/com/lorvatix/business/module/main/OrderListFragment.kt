/*
 * Shows the merchant's paginated order list in one RecyclerView, built from a ConcatAdapter that
 * stacks a filter/search header, the order rows and an empty-state placeholder. Every reload path
 * follows one rule: it sets pageNum (and for filters, filterStatus) first, then calls
 * getOrderList, which reads both when it builds the request. The callers are onStart,
 * pull-to-refresh, filter change and new-order timeout, which go back to page 1, and load-more,
 * which goes forward one page. Page 1 replaces the rows and later pages append them, and the
 * reply's total decides whether load-more stays enabled.
 */
package com.lorvatix.business.module.main

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorvatix.business.R
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnPermissionCallback
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.main.adapter.EmptyAdapter
import com.lorvatix.business.module.main.adapter.OrderListAdapter
import com.lorvatix.business.module.main.adapter.OrderListHeaderAdapter
import com.lorvatix.business.module.main.bean.OrderListBean
import com.lorvatix.business.module.order.OrderSearchActivity
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class OrderListFragment : BaseFragment() {

    /**
     * One-based page index; the failure handler steps it back when a later page fails.
     */
    private var pageNum = 1
    // 筛选的订单状态
    private var filterStatus: Int? = null
    /**
     * Cleared on every successful response that carries data, just before the rows are refreshed.
     */
    private val timerDisposable = CompositeDisposable()

    /**
     * The order in which initView adds the child adapters is the order they appear on screen.
     */
    private val orderListAdapter: ConcatAdapter by lazy {
        ConcatAdapter()
    }
    // 状态、搜索切换
    private val orderListHeaderAdapter: OrderListHeaderAdapter by lazy {
        OrderListHeaderAdapter(). apply {
            listener = object : OrderListHeaderAdapter.OnOrderFilterListener{
                override fun onOrderFilterChange(status: Int?) {
                    // Resetting to page 1 makes the filtered result replace the current rows
                    // instead of being appended to them.
                    pageNum = 1
                    filterStatus = status
                    getOrderList()
                }

                override fun onSearchClick() {
                    OrderSearchActivity.start(requireContext())
                }

            }
        }
    }
    // 订单列表
    private val orderAdapter: OrderListAdapter by lazy {
        OrderListAdapter().apply {
            listener = object :OrderListAdapter.OnOrderListClickListener{
                override fun onItemClick(data: OrderListBean) {
                    // The order id is concatenated straight into the route's query string.
                    AppRouter.openPath(requireContext(),"/order_detail?orderId="+data.orderId)
                }

                override fun onPhoneClick(phone: String) {
                    // The runtime permission result arrives through onNext, and only a granted
                    // result places the call.
                    RxPermissions(requireActivity())
                        .request(Manifest.permission.CALL_PHONE)
                        .subscribe(object :Observer<Boolean>{
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(granted: Boolean) {
                                if(granted){
                                    AppUtils.call(context,phone)
                                }else{
                                    showToast("请打开拨号权限")
                                }
                            }

                            override fun onError(e: Throwable) {
                            }

                            override fun onComplete() {
                            }
                        })
                }

                override fun onMsgClick(name: String, easeMobUserName: String?) {
                    // A null or empty chat user name stops here, before any permission is asked
                    // for.
                    if(easeMobUserName.isNullOrEmpty()){
                        showToast("未找到联系人信息")
                        return
                    }
                    ChatUtils.getInstance().requestPermission(object :OnPermissionCallback{
                        override fun onCallback(granted: Boolean) {
                            if(granted){
                                ChatUtils.getInstance().chat(requireActivity(),name,easeMobUserName)
                            }else{
                                showToast("请允许使用相关权限")
                            }
                        }
                    })
                }

                // 新订单超时
                override fun onNewOrderTimeout() {
                    // A timed-out new order reloads the list from page one, so its rows replace the
                    // current ones.
                    pageNum = 1
                    getOrderList()
                }
            }
        }
    }
    // 空页面
    private val emptyAdapter: EmptyAdapter by lazy {
        EmptyAdapter()
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_list

    override fun initView(view: View) {
        // Returns when the fragment is not attached to an activity, because the listeners below
        // rely on the activity.
        if(activity==null){
            return
        }
        // Header first, then orders, then the empty placeholder, so the placeholder always sits
        // below the header.
        orderListAdapter.addAdapter(orderListHeaderAdapter)
        orderListAdapter.addAdapter(orderAdapter)
        orderListAdapter.addAdapter(emptyAdapter)
        (requireView().findViewById(R.id.rvOrderList) as RecyclerView).apply {
            (this.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        (requireView().findViewById(R.id.rvOrderList) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = orderListAdapter
        }
        (requireView().findViewById(R.id.srlOrderList) as SmartRefreshLayout).setOnRefreshListener {
            pageNum = 1
            getOrderList()
        }
        (requireView().findViewById(R.id.srlOrderList) as SmartRefreshLayout).setOnLoadMoreListener {
            // Steps forward one page. If that request fails, the error handler steps pageNum back
            // again.
            pageNum++
            getOrderList()
        }
    }

    /**
     * 每次页面显示时，刷新列表
     */
    override fun onStart() {
        super.onStart()
        // Reloads from page 1 each time the fragment becomes visible, so returning from detail or
        // search shows fresh data.
        pageNum = 1
        getOrderList()
    }

    fun getOrderList(){
        // When logged out, no request is sent and any running refresh spinner is left as it is.
        if (!AccountManager.getDefault().isLogin()) {
            return
        }
        // If the repository is null, the safe calls yield a null disposable and no request is
        // made.
        val disposable = OrderRepository.getDefault()
            ?.getOrderList(pageNum = pageNum, status = filterStatus
        )?.subscribe({
            // Activity被销毁掉了则不要setData
            if (view?.findViewById<RecyclerView>(R.id.rvOrderList) == null) {
                return@subscribe
            }
            // If data is null, the rows are kept, but total falls back to 0, so load-more is
            // switched off. Example: 20 of 45 keeps it on, and 45 of 45 turns it off.
            if (null != it.data) {
                timerDisposable.clear()
                // The second argument is true only for page 1, so page 1 replaces the list and
                // page 2 or later appends to it.
                orderAdapter.addData(it.data.records,1 == pageNum)
            }
            // Assigns only when the state changes, so the placeholder is not updated again when it
            // is already correct.
            if (emptyAdapter.showEmpty != orderAdapter.mData.isEmpty()) {
                emptyAdapter.showEmpty = orderAdapter.mData.isEmpty()
            }
            (requireView().findViewById(R.id.srlOrderList) as SmartRefreshLayout).finishRefresh()
            (requireView().findViewById(R.id.srlOrderList) as SmartRefreshLayout).finishLoadMore()
            (requireView().findViewById(R.id.srlOrderList) as SmartRefreshLayout).setEnableLoadMore(orderAdapter.mData.size < (it.data?.total ?: 0))
        },{
            // Both spinners are finished on failure too, so a pull gesture never stays stuck; a
            // failed next page is asked for again on the next load-more. Without a view (the tab
            // was never shown) there is nothing to update.
            if (pageNum > 1) pageNum--
            this.activity?.showAPIError(it)
            view?.findViewById<SmartRefreshLayout>(R.id.srlOrderList)?.finishRefresh()
            view?.findViewById<SmartRefreshLayout>(R.id.srlOrderList)?.finishLoadMore()
        })
        // Handed to the base fragment for tracking.
        addDisposable(disposable)
    }

    override fun requestData() {}

    override fun onDestroy() {
        // Releases the adapter's own resources before the base teardown runs.
        orderAdapter.onDestroy()
        super.onDestroy()
    }

}
