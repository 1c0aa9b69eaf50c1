/*
 * Shows the user's devices page by page, in one of two modes. The normal mode has an add button
 * and item status. When started with PARAM_TYPE set to TYPE_CREATE_ORDER, it acts as a picker for
 * an order. currentPage and hasMore drive paging: refresh and the refresh event reset to page 1,
 * load-more advances only while hasMore is true, and getData replaces or appends rows depending on
 * the page number. Tapping an item opens order confirmation in picker mode or the device's info
 * page otherwise.
 */
package com.lorvatix.business.module.device

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.lorvatix.business.R
import com.lorvatix.business.adpter.DeviceListAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.protocol.DeviceBaseInfo
import kotlinx.android.synthetic.main.activity_device_list.*
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * 设备列表页面
 */
class DeviceListActivity : BaseDefaultActivity() {
    /**
     * A missing extra becomes empty, and any value other than TYPE_CREATE_ORDER gives the normal
     * list.
     */
    private val fromPage: String by lazy {
        intent.getStringExtra(PARAM_TYPE) ?: ""
    }

    override fun getLayoutResID(): Int = R.layout.activity_device_list

    private lateinit var deviceAdapter: DeviceListAdapter

    private var hasMore: Boolean = false

    private var currentPage = 1

    override fun initViews() {
        addDevice.setVisible(fromPage != TYPE_CREATE_ORDER)
        deviceAdapter = DeviceListAdapter().also {
            it.showStatus = fromPage != TYPE_CREATE_ORDER
        }
        recyclerView.run {
            // 获取实例,并关闭默认动画
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            layoutManager = LinearLayoutManager(this@DeviceListActivity)
            adapter = deviceAdapter
        }
        srlDeviceList.setOnRefreshListener {
            // Page 1 makes getData replace the list instead of appending to it.
            currentPage = 1
            getData()
        }
        srlDeviceList.setOnLoadMoreListener {
            // Without more pages the page number stays as is, nothing is requested and the
            // load-more ends.
            if (hasMore) {
                currentPage++
                getData()
            } else {
                srlDeviceList.finishLoadMore()
            }
        }
        addDevice.onClick {
            start(AddDeviceActivity())
        }
        deviceAdapter.listener = object : DeviceListAdapter.DeviceListItemClickListener {
            override fun onItemClicked(data: DeviceBaseInfo) {
                if (fromPage == TYPE_CREATE_ORDER) {
                    AppRouter.openPath(this@DeviceListActivity, "/order_confirm?goodsId=${data.goodsId}&realGoodsId=${data.realGoodsId}")
                    // Picker mode passes both goodsId and realGoodsId and closes the list once a
                    // device is chosen; the info page needs only realGoodsId.
                    finish()
                } else {
                    AppRouter.openPath(this@DeviceListActivity, "/my_device_info?param_device_id=${data.realGoodsId}")
                }
            }
        }
    }

    override fun getData() {
        val disposable = DeviceRepository.getDefault()
            ?.getDeviceList(currentPage, if (fromPage == TYPE_CREATE_ORDER) 1 else 0)
            ?.subscribe({
                // With current 1 of 3 pages, hasMore is true; on page 3 it turns false and
                // load-more stops requesting.
                it.data?.let { page ->
                    hasMore = (page.current < page.pages)
                    // A later page goes after the rows already shown.
                    deviceAdapter.deviceListData =
                        if (currentPage == 1) page.records else deviceAdapter.deviceListData.orEmpty() + page.records
                    // Load-more is turned off when everything fits in one page.
                    srlDeviceList.setEnableLoadMore(page.pages > 1)
                }
                // Both finish calls run on every success, including when data is null, so neither
                // spinner is left running; on error too, after a toast, and a failed later page is
                // asked for again on the next load-more.
                srlDeviceList.finishLoadMore()
                srlDeviceList.finishRefresh()
            }, {
                showToast(it.message)
                if (currentPage > 1) currentPage--
                srlDeviceList.finishLoadMore()
                srlDeviceList.finishRefresh()
            })
        addDisposable(disposable)
    }

    /**
     * 我的设备列表刷新
     */
    @Subscriber(tag = "tag_refresh_device_list", mode = ThreadMode.MAIN)
    fun refreshDeviceList(event: String) {
        // Posted by AddDeviceActivity after a device is added; the event string itself is unused.
        currentPage = 1
        getData()
    }

    override fun isRegisterEventBus(): Boolean = true

    companion object {
        // 区分页面来源的参数
        const val PARAM_TYPE = "type"

        const val TYPE_CREATE_ORDER = "create_order"

        /**
         * Starts without PARAM_TYPE, so the list opens in its normal mode.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceListActivity::class.java))
        }
    }
}
