package com.selvivex.library.base

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvivex.library.R
import com.selvivex.library.utils.NetWorkUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * Base for a paged list screen: subclasses supply the adapter and fetch pages through getData;
 * results come back through fillData, which decides between replacing, appending and showing an
 * empty view.
 */
abstract class BaseRefreshFragment<T> : BaseFragment(), OnLoadMoreListener {

    private val AUTO_REFRESH_DELAY_TIME = 180 //自动刷新的缓冲时间
    //分页默认参数
    protected val DEFAULT_LIMIT = 15
    protected val FIRST_PAGE = 1

    //刷新头部
    private var classicsHeader: ClassicsHeader? = null

    //RecyclerList
    protected var recyclerView: RecyclerView? = null

    //刷新控件
    protected var smartRefreshLayout: SmartRefreshLayout? = null

    protected var adapter: BaseQuickAdapter<T>? = null

    /**
     * Tracks the page last requested; fillData compares it with FIRST_PAGE to choose between
     * replacing and appending the list.
     */
    protected var currentPage = FIRST_PAGE

    // Whether rows came back for the page last requested; only then does load-more move past it.
    private var pageFilled = true

    override fun initView(view: View?) {
        smartRefreshLayout = view?.findViewById(R.id.layout_refresh)
        recyclerView = view?.findViewById(R.id.recyclerView)
        classicsHeader = view?.findViewById(R.id.layout_refresh_header)
        // Asserts a non-null root view; subclass initViews runs before the adapter exists, so it
        // must not use adapter.
        initViews(view!!)

        // The adapter is created here, before initRefresh, so the no-network empty view set there
        // has an adapter to attach to.
        initRecyclerView()

        initRefresh()
    }

    override fun requestData() {
        getData(FIRST_PAGE)
    }

    //获取数据
    abstract fun getData(page: Int)

    //获取数据适配器
    abstract fun getCurrentAdapter(): BaseQuickAdapter<T>

    //初始化View
    abstract fun initViews(view: View)

    //初始化RecyclerListView
    private fun initRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = initAdapter()
        recyclerView?.let {
            adapter?.onAttachedToRecyclerView(it)
        }
    }

    private fun initAdapter(): BaseQuickAdapter<T>? {
        adapter = getCurrentAdapter()
        // The load-more listener is registered only once an adapter exists, so onLoadMore never
        // runs against a null adapter.
        smartRefreshLayout?.setOnLoadMoreListener(this)
        return adapter
    }

    private fun initRefresh() {
        classicsHeader?.setEnableLastTime(false)
        if (NetWorkUtils.isNetConnected(context)) {
            // The auto refresh fires the refresh listener set below, so that listener makes the
            // first page request, not requestData.
            smartRefreshLayout?.autoRefresh(AUTO_REFRESH_DELAY_TIME)
        } else {
            adapter?.setEmptyView(getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net)))
        }
        smartRefreshLayout?.setOnRefreshListener {
            // Resetting the page before fetching makes the result replace the list instead of
            // being appended.
            currentPage = FIRST_PAGE//重置为第一页
            //刷新数据
            getData(FIRST_PAGE)
        }
    }


    override fun onLoadMore(refreshlayout: RefreshLayout) {
        // The page counter is incremented before the request only past a page whose rows came
        // back; a failed or empty page is asked for again.
        if (pageFilled) currentPage++
        pageFilled = false
        getData(currentPage)
    }

    /**
     * 保存从 api 获取的数据，并回调到UI
     *
     * @param data 从 api 获取的数据
     */
    protected fun fillData(data: List<T>?) {
        // An image of 0 falls back to R.drawable.ic_no_data in getEmptyView, and an empty text
        // keeps the layout's own text.
        setData(data, 0, "")
    }

    /**
     * 保存从 api 获取的数据，并回调到UI
     *
     * @param data 从 api 获取的数据
     * @param emptyImage 数据为空时，显示的图片
     */
    protected fun fillData(data: List<T>?, emptyImage: Int) {
        setData(data, emptyImage, "")
    }

    /**
     * 保存从 api 获取的数据，并回调到UI
     *
     * @param data 从 api 获取的数据
     * @param emptyImage 数据为空时，显示的图片
     * @param text       显示的str
     */
    protected fun fillData(data: List<T>?, emptyImage: Int, text: String) {
        setData(data, emptyImage, text)
    }

    /**
     * 保存从 api 获取的数据，并回调到UI
     *
     * @param data 从 api 获取的数据
     * @param text 数据为空时，显示的Str
     */
    protected fun fillData(data: List<T>?, text: String) {
        setData(data, R.drawable.ic_no_data, text)
    }

    /**
     * 保存从 api 获取的数据，并回调到UI
     *
     * @param data 从 api 获取的数据
     */
    private fun setData(data: List<T>?, emptyImage: Int, text: String) {
        // Both animations are stopped first, so the header and footer also stop on empty or null
        // results.
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
        if (null == data || data.isEmpty()) {
            // An empty later page is ignored, so already loaded items stay; only an empty first
            // page clears the list.
            if (currentPage == FIRST_PAGE) {
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                // When offline, the no-network view takes precedence over the caller's image and
                // text.
                if (NetWorkUtils.isNetConnected(context)) {
                    adapter?.setEmptyView(getEmptyView(emptyImage, text))
                } else {
                    adapter?.setEmptyView(getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net)))
                }
            }
            return
        }
        pageFilled = true
        if (currentPage == FIRST_PAGE) {
            adapter?.setNewData(data)
        } else {
            adapter?.addData(data)
        }
    }

    // 获取没有数据显示的EmptyView，在设置无网和无数据时调用
    private fun getEmptyView(emptyImage: Int, text: String): View {
        // Inflated with the RecyclerView as parent but not attached, so its layout params are
        // resolved without adding it.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_list_empty, recyclerView, false)
        val iv = emptyView.findViewById<ImageView>(R.id.iv_list_empty)
        val tv = emptyView.findViewById<TextView>(R.id.tv_list_error)
        if (iv != null) {
            val bitmapId = if (emptyImage == 0) R.drawable.ic_no_data else emptyImage
            iv.setImageResource(bitmapId)
        }
        if (tv != null) {
            if (text.isNotEmpty()) {
                tv.text = text
            }
        }
        return emptyView
    }
}
