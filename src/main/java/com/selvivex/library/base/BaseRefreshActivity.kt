/*
 * Base for paged list screens built on SmartRefreshLayout and a BaseQuickAdapter. initView finds
 * the refresh layout, list and header, then lets the subclass add views. Next it attaches the
 * adapter and load-more listener, and finally starts an auto refresh or shows a no-network view.
 * Refresh resets currentPage to FIRST_PAGE and load-more increments it before calling getData; the
 * subclass then hands results to fillData. fillData stops both spinners and either replaces the
 * list, appends to it or shows an empty view, depending on that page. RxJava subscriptions added
 * through addDisposable are disposed together with the activity.
 */
package com.selvivex.library.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseRefreshActivity<T> : BaseActivity(), OnLoadMoreListener {

    var smartRefreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    private var classicsHeader: ClassicsHeader? = null
    protected var adapter: BaseQuickAdapter<T>? = null

    /**
     * Delay in milliseconds passed to autoRefresh.
     */
    private val AUTO_REFRESH_DELAY_TIME = 180
    protected val DEFAULT_LIMIT = 15
    protected val FIRST_PAGE = 1
    /**
     * Page last requested; setData compares it with FIRST_PAGE to choose between replacing and
     * appending.
     */
    protected var currentPage = 1
    /**
     * Built at construction with this activity as context; a subclass can assign another manager
     * before initView runs.
     */
    protected var layoutManager: RecyclerView.LayoutManager? =
        LinearLayoutManager(this)
    private val compositeDisposable = CompositeDisposable()

    override fun initView() {
        smartRefreshLayout = findViewById(R.id.layout_refresh)
        recyclerView = findViewById(R.id.recyclerView)
        classicsHeader = findViewById(R.id.layout_refresh_header)

        // Subclass views are set up before the adapter is requested, so getCurrentAdapter can rely
        // on them.
        initViews()
        initRecyclerView()
        initRefresh()
    }

    abstract fun initViews()

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    protected open fun addDisposable(disposable: Disposable?) {
        // A null disposable throws NullPointerException here because of the !! assertion.
        compositeDisposable.add(disposable!!)
    }

    private fun initRecyclerView() {
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = initAdapter()
        recyclerView?.let { adapter?.onAttachedToRecyclerView(it) }
    }

    private fun initAdapter(): BaseQuickAdapter<T>? {
        adapter = getCurrentAdapter()
        smartRefreshLayout?.setOnLoadMoreListener(this)
        return adapter
    }

    abstract fun getCurrentAdapter(): BaseQuickAdapter<T>?

    private fun initRefresh() {
        classicsHeader?.setEnableLastTime(false)
        // Without a connection no first load starts, and the list shows the no-network view until
        // the user pulls to refresh.
        if (NetWorkUtils.isNetConnected(this)) {
            smartRefreshLayout?.autoRefresh(AUTO_REFRESH_DELAY_TIME)

        } else {
            adapter?.setEmptyView(getEmptyView(R.drawable.ic_no_net, getString(R.string.no_net)))
        }

        smartRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts from the first page, so the next fillData replaces the
                // list rather than appending.
                currentPage = FIRST_PAGE
                getData(FIRST_PAGE)
            }
        })
    }

    abstract fun getData(page: Int)

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page advances before any result arrives. For example, if page 3 comes back empty,
        // currentPage stays 3, the list is left as it was, and the next load-more asks for page 4.
        currentPage++
        getData(currentPage)
    }

    protected fun fillData(data: List<T>?) {
        setData(data, 0, "")
    }

    open fun getCustomEmptyView(): View? {
        return null
    }

    protected fun fillData(data: List<T>?, emptyImage: Int) {
        setData(data, emptyImage, "")
    }

    protected fun fillData(data: List<T>?, emptyImage: Int, text: String) {
        setData(data, emptyImage, text)
    }

    protected fun fillData(data: List<T>?, text: String) {
        setData(data, R.drawable.ic_no_data, text)
    }

    private fun setData(data: List<T>?, emptyImage: Int, text: String) {
        // Both spinners are stopped whichever gesture started the load.
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
        if (data != null && !data.isEmpty()) {
            if (currentPage == FIRST_PAGE) {
                adapter?.setNewData(data)
            } else {
                adapter?.addData(data)
            }
        } else {
            // An empty result on a later page leaves the list untouched; only the first page
            // clears it and picks an empty view.
            if (currentPage == FIRST_PAGE) {
                adapter?.data?.clear()
                adapter?.notifyDataSetChanged()
                if (!NetWorkUtils.isNetConnected(this)) {
                    adapter?.setEmptyView(
                        getEmptyView(
                            R.drawable.ic_no_net,
                            getString(R.string.no_net)
                        )
                    )
                } else {
                    // A subclass view wins over the built-in one; getEmptyView handles emptyImage
                    // 0 and empty text.
                    val view: View? = getCustomEmptyView() ?: getEmptyView(emptyImage, text)
                    adapter?.setEmptyView(view)
                }
            }
        }
    }

    private fun getEmptyView(emptyImage: Int, text: String): View {
        val emptyView: View = LayoutInflater.from(this)
            .inflate(R.layout.layout_list_empty, recyclerView, false)
        val emptyImageView = emptyView.findViewById<ImageView>(R.id.iv_list_empty)
        val errorTextView = emptyView.findViewById<TextView?>(R.id.tv_list_error)
        // 0 means no image was chosen, so fillData(list) with an empty list shows ic_no_data.
        // Empty text keeps the string from the layout.
        emptyImageView?.setImageResource(if (emptyImage == 0) R.drawable.ic_no_data else emptyImage)
        if (text.isNotEmpty()) errorTextView?.text = text
        return emptyView
    }
}
