/*
 * Lets the user pick a city and returns it to the calling screen as an activity result. The city
 * list comes from the server, and above it the code inserts a located-city row, an optional
 * history header and a hot-cities header. When the fetch succeeds, a side index bar is added and
 * the adapter is built. Tapping the locate row asks for a device location, sends the latitude and
 * longitude to the server and updates that row. refreshRecyclerView reads mLocatedCity, so
 * locateAddress must run before the city list arrives.
 */
package com.lorvatix.business.module.city

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.utils.ScreenUtils
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.AddressRepository
import com.lorvatix.business.module.city.adapter.CityListAdapter
import com.lorvatix.business.module.city.adapter.InnerListener
import com.lorvatix.business.module.city.adapter.SectionItemDecoration
import com.lorvatix.business.module.city.model.CityBean
import com.lorvatix.business.module.city.model.CityRequest
import com.lorvatix.business.module.city.model.LocateState
import com.lorvatix.business.module.city.model.ServiceCityListResponse
import com.lorvatix.business.module.city.model.getAllCityList
import com.lorvatix.business.utils.LocalAddressHelper
import com.lorvatix.business.widget.SideIndexBar

import kotlinx.android.synthetic.main.activity_city_select.*

/**
 * 选择城市
 */
class CityPickerActivity : BaseDefaultActivity(), SideIndexBar.OnIndexTouchedChangedListener, InnerListener, AMapLocationListener {

    // Assigned only in refreshRecyclerView after a successful fetch, so the index bar, scroll
    // listener and location callbacks assume the list has already been built.
    private lateinit var adapter: CityListAdapter
    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this).apply {
            this.orientation = LinearLayoutManager.VERTICAL
        }
    }

    // State passed to the adapter: LOCATING while locating, SUCCESS after a city is found, FAILURE
    // after the lookup fails.
    private var locateState = LocateState.LOCATING                  // 定位中

    // Holds the header rows followed by every server city, and SectionItemDecoration is given this
    // same list.
    private val allCities: MutableList<CityBean> = arrayListOf()
    private val historyCities: MutableList<CityBean> = arrayListOf()
    private val hotCities: MutableList<CityBean> = arrayListOf()
    private lateinit var mLocatedCity: CityBean
    private lateinit var sideIndexBar: SideIndexBar

    companion object {
        const val RESULT_KEY = "data"               // 返回给上个页面的key
        const val REQUEST_CODE = 256                // 跳转到选择城市页面的requestCode
        /**
         * The caller should match REQUEST_CODE in its result handler and read the chosen CityBean
         * under RESULT_KEY.
         */
        fun start(context: BaseDefaultActivity) {
            val intent = Intent(context, CityPickerActivity::class.java)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_city_select
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun getData() {
        getServiceCity()
    }

    override fun initViews() {
        locateAddress()
    }

    override fun onIndexChanged(index: String, position: Int) {
        adapter.scrollToSection(index)
    }

    // 获取城市列表
    private fun getServiceCity() {
        // If getDefault or getServiceCity returns null, no request is made and the screen stays
        // empty.
        AddressRepository.getDefault()?.getServiceCity()?.subscribe(
            {
                val serverCityBeans = it.data
                // When data is null, no index bar or list is built and no toast is shown.
                if (serverCityBeans != null) {
                    addSideIndexBarView()
                    refreshRecyclerView(serverCityBeans)
                }
            },
            {
                showToast(it.message)
            }
        )
    }

    // 定位
    private fun locateAddress() {
        // Placeholder row shown until a GPS lookup replaces it through the adapter; locateState
        // LOCATING marks it as still locating.
        mLocatedCity = CityBean("0", "定位中...", "定位")
        locateState = LocateState.LOCATING
    }

    private fun refreshRecyclerView(cityListResp: ServiceCityListResponse) {
        hotCities.addAll(cityListResp.hot)
        allCities.addAll(cityListResp.getAllCityList())
        // A null local history adds nothing, and the history header is then skipped.
        getUserHistoryCity()?.let { historyCities.addAll(it) }

        // 添加头部数据
        allCities.add(0, CityBean("0", "热门城市", "热门城市"))
        // 如果有历史搜索记录，添加历史记录
        if (historyCities.size > 0) {
            allCities.add(0, CityBean("0", "历史记录", "历史记录"))
        }

        // Each header is inserted at index 0, so later inserts come first; with history the order
        // ends as located row, history header, hot header, then the cities from getAllCityList.
        allCities.add(0, mLocatedCity)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        // The adapter gets locateState once, at construction; later changes reach it only through
        // updateLocateState.
        adapter = CityListAdapter(this, allCities, historyCities, hotCities, locateState)
        adapter.autoLocate(true)
        adapter.setLayoutManager(layoutManager)
        adapter.setInnerListener(this)
        recyclerView.addItemDecoration(SectionItemDecoration(this, allCities), 0)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)
    }

    private fun addSideIndexBarView() {
        // Reads the local history again rather than using historyCities, and it is true only for a
        // non-null, non-empty list, the same test that adds the history header.
        val hasHistory = getUserHistoryCity()?.run { return@run this.size > 0 } ?: false
        sideIndexBar = SideIndexBar(this, hasHistory)

        // A height of 0 with top and bottom constraints stretches the bar from the list's top to
        // the parent's bottom, and width replaces WRAP_CONTENT with 36dp converted to pixels.
        val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0).apply {
            width = ScreenUtils.dip2px(this@CityPickerActivity, 36F)
            topToTop = recyclerView.id
            bottomToBottom = parentView.id
            endToEnd = parentView.id
        }
        parentView.addView(sideIndexBar, lp)
        sideIndexBar.setOverlayTextView(tvOverlay)
            .setOnIndexChangedListener(this)
    }

    // onScrolled only calls super; the listener acts only on scroll state.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // 如果滚动停止，有必要的话，刷新定位item
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                adapter.refreshLocationItem()
            }
        }
    }

    // item的点击事件
    override fun dismiss(position: Int, data: CityBean?) {
        // A null city finishes without setResult, so the caller receives the default cancelled
        // result.
        data?.let {
            val intent = Intent()
            intent.putExtra(RESULT_KEY, data)
            setResult(Activity.RESULT_OK, intent)

            // 选择过的城市，保存为本地缓存
            LocalAddressHelper.saveLocalSelectCity(it)
        }
        finish()
    }

    // 点击定位item
    override fun locate() {
        // This activity is passed as the listener, so the result arrives in onLocationChanged.
        LocationHelper.requestLocation(this)
    }

    // 定位结果
    override fun onLocationChanged(location: AMapLocation?) {
        // A null location changes nothing, and the row stays in LOCATING.
        location?.apply {
            // 那么根据"经纬度"请求一次cityCode
            val requestBean = CityRequest().apply {
                lat = latitude               // 纬度
                lng = longitude              // 经度
            }

            AddressRepository.getDefault()?.getCityByGps(requestBean)?.subscribe(
                {
                    val gpsCity = it.data
                    // Success with null data also leaves the row unchanged.
                    gpsCity?.let { locatedCity ->
                        val cityBean = CityBean(locatedCity.code, locatedCity.name, "定位")
                        // 定位成功
                        adapter.updateLocateState(cityBean, LocateState.SUCCESS)
                    }
                },
                {
                    // 定位失败
                    val msg = resources.getString(R.string.cp_locate_failed)
                    // On lookup failure the row keeps id "0" with the failure text and FAILURE.
                    val defaultCity = CityBean("0", msg, "定位")
                    // Only the adapter's located row is updated; mLocatedCity keeps its
                    // placeholder.
                    adapter.updateLocateState(defaultCity, LocateState.FAILURE)
                }
            )
        }
    }

    // Reads the cached chosen cities that dismiss stores through LocalAddressHelper.
    private fun getUserHistoryCity() = LocalAddressHelper.getLocalSelectCity()
}
