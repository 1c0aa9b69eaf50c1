/*
 * Runs a keyword search over orders, showing saved keywords, matching orders and an empty-state
 * row in one list through a ConcatAdapter. Typing reloads page 1 without a dialog, the search
 * button reloads with one and saves the keyword to history, and tapping a history label fills the
 * field, which triggers the same reload as typing. SmartRefreshLayout drives pull-to-refresh and
 * load-more by moving pageNum before each request. getOrderList reads searchKeyword and pageNum
 * when it starts and checks them again when the answer arrives, so these two fields are the state
 * every path shares.
 */
package com.lorvatix.business.module.order

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.onTextChanged
import com.selvivex.library.ext.setVisible
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.OrderRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnPermissionCallback
import com.lorvatix.business.module.main.adapter.EmptyAdapter
import com.lorvatix.business.module.main.adapter.OrderListAdapter
import com.lorvatix.business.module.main.bean.OrderListBean
import com.lorvatix.business.module.order.adapter.OrderSearchHeaderAdapter
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class OrderSearchActivity : BaseDefaultActivity() {

    /**
     * One-based page for the next request: refresh and keyword changes set it to 1, load-more
     * raises it, and a failed later page lowers it again.
     */
    private var pageNum = 1
    /**
     * Follows the edit field on every text change, so it can be empty; requests send it as it is.
     */
    private var searchKeyword = ""
    /**
     * Row order comes from the addAdapter calls in initViews: history header, orders, then the
     * empty placeholder.
     */
    private val orderListAdapter by lazy { ConcatAdapter() }
    private val orderSearchHeaderAdapter by lazy {
        OrderSearchHeaderAdapter().apply {
            listener = object : OrderSearchHeaderAdapter.OnOrderSearchHistoryViewListener {
                override fun onLabelClicked(keyword: String) {
                    // Setting the text fires the onTextChanged handler set in initViews, which
                    // updates searchKeyword and reloads page 1 without a dialog; a label click
                    // does not save to history again.
                    findViewById<EditText>(R.id.etKeyword).setText(keyword)
                }
            }
        }
    }
    private val orderAdapter by lazy {
        OrderListAdapter().apply {
            listener = object : OrderListAdapter.OnOrderListClickListener {
                override fun onNewOrderTimeout() {
                }

                override fun onItemClick(data: OrderListBean) {
                    AppRouter.openPath(this@OrderSearchActivity, "/order_detail?orderId=${data.orderId}")
                }

                override fun onPhoneClick(phone: String) {
                    // The call is placed only when onNext reports the permission granted;
                    // otherwise a toast is shown.
                    RxPermissions(this@OrderSearchActivity).request(Manifest.permission.CALL_PHONE).subscribe(object : Observer<Boolean> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(granted: Boolean) {
                            if (granted) {
                                AppUtils.call(this@OrderSearchActivity, phone)
                            } else {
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
                    // A null or empty chat user name stops here with a toast, before any
                    // permission is requested.
                    if (easeMobUserName.isNullOrEmpty()) {
                        showToast("未找到联系人信息")
                        return
                    }
                    ChatUtils.getInstance().requestPermission(object : OnPermissionCallback {
                            override fun onCallback(isSuccess: Boolean) {
                                if (isSuccess) {
                                    ChatUtils.getInstance()
                                        .chat(this@OrderSearchActivity, name, easeMobUserName)
                                } else {
                                    showToast("请允许使用相关权限")
                                }
                            }
                        })
                }
            }
        }
    }
    private val emptyAdapter by lazy { EmptyAdapter() }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderSearchActivity::class.java))
        }
    }

    override fun initViews() {
        // Adding in this order puts the header above the orders and the empty row below them.
        orderListAdapter.addAdapter(orderSearchHeaderAdapter)
        orderListAdapter.addAdapter(orderAdapter)
        orderListAdapter.addAdapter(emptyAdapter)
        refreshHistory()

        findViewById<RecyclerView>(R.id.rvOrderList).apply {
            (itemAnimator as SimpleItemAnimator).apply {
                // Changed rows are rebound in place without the cross-fade change animation; the
                // cast assumes the RecyclerView's default animator.
                supportsChangeAnimations = false
            }
            layoutManager = LinearLayoutManager(this@OrderSearchActivity)
            adapter = orderListAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.srlOrderList).apply {
            setOnRefreshListener {
                pageNum = 1
                getOrderList()
            }
            setOnLoadMoreListener {
                // The page counter is advanced before the request; a failed load-more takes it
                // back.
                pageNum++
                getOrderList()
            }
        }
        findViewById<FrameLayout>(R.id.layoutClosePage).onClick {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.ivDelSearchText).onClick {
            findViewById<EditText>(R.id.etKeyword).setText("")
        }
        findViewById<EditText>(R.id.etKeyword).onTextChanged {
            // Every edit, including clearing the field, starts a new page-1 request.
            searchKeyword = it.toString()
            findViewById<ImageView>(R.id.ivDelSearchText).setVisible(searchKeyword.isNotEmpty())
            onKeywordChange(false)
        }
        findViewById<TextView>(R.id.btnSearch).onClick {
            // An empty keyword neither searches nor goes into history.
            if (searchKeyword.isNotEmpty()) {
                onKeywordChange()
                OrderSearchHelper.saveSearchHistory(this, searchKeyword)
                // The header is reloaded from preferences so the saved keyword shows at once.
                refreshHistory()
            }
        }
    }

    private fun refreshHistory() {
        OrderSearchHelper.getSearchHistory(this).apply {
            orderSearchHeaderAdapter.keywords = this
        }
    }

    /**
     * showDialog defaults to true for the search button; text edits pass false.
     */
    private fun onKeywordChange(showDialog: Boolean = true) {
        pageNum = 1
        getOrderList(showDialog)
    }

    override fun getData() {
        // On first load searchKeyword is still empty and pageNum is 1, so this asks for page 1
        // with an empty keyword.
        getOrderList()
    }

    override fun getLayoutResID() = R.layout.activity_order_search

    override fun isRegisterEventBus() = false

    /**
     * The keyword and page are taken per request: an answer that comes back after either has
     * changed is dropped, as the request for the new ones is on its way.
     */
    fun getOrderList(showDialog: Boolean = false) {
        // Copies kept for the staleness check in the success handler.
        val keyword = searchKeyword
        val page = pageNum
        addDisposable(OrderRepository.getDefault()?.getOrderList(
            keyword = keyword, pageNum = page, showDialog = showDialog
        )?.subscribe({ protocol ->
            if (findViewById<RecyclerView>(R.id.rvOrderList) == null) return@subscribe
            // Example: after typing "a" then "ab", the answer for "a" arrives with searchKeyword
            // "ab" and is dropped.
            if (keyword != searchKeyword || page != pageNum) return@subscribe
            // The second argument is true only when the answer is for page 1.
            protocol.data?.apply { orderAdapter.addData(records, 1 == pageNum) }
            // The placeholder is only assigned when its state actually changes.
            if (emptyAdapter.showEmpty != orderAdapter.mData.isEmpty()) {
                emptyAdapter.showEmpty = orderAdapter.mData.isEmpty()
            }
            findViewById<SmartRefreshLayout>(R.id.srlOrderList).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlOrderList).finishLoadMore()
            // Example: total 25 with 20 rows loaded keeps load-more on; at 25 rows it turns off;
            // with no data the total counts as 0, so it turns off.
            findViewById<SmartRefreshLayout>(R.id.srlOrderList).setEnableLoadMore(orderAdapter.mData.size < (protocol.data?.total ?: 0))
        }, {
            showAPIError(it)
            // A failed next page is asked for again on the next load-more.
            if (page > 1 && page == pageNum) pageNum--
            findViewById<SmartRefreshLayout>(R.id.srlOrderList).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.srlOrderList).finishLoadMore()
        }))
    }
}
