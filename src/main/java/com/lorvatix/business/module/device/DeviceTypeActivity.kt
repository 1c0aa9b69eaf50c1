/*
 * Lets the user pick a device type through three levels: category tabs, a left list of
 * subcategories and a right list of device types fetched for a city. getData loads the categories
 * and turns them into tabs, and selecting a tab refills the left adapter with that category's
 * children. A "changeDeviceType" event stores the left position. Once both a position and a city
 * code exist, tryGetRightList fetches device info for that subcategory and city. The city comes
 * from the device location first and can be replaced by a CityPickerActivity result.
 */
package com.lorvatix.business.module.device

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.selvivex.library.ext.onClick
import com.selvivex.library.utils.LocationHelper
import com.lorvatix.business.R
import com.lorvatix.business.adpter.DeviceTypeLeftAdapter
import com.lorvatix.business.adpter.DeviceTypeRightAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.module.city.CityPickerActivity
import com.lorvatix.business.module.city.model.CityBean
import com.lorvatix.business.protocol.DeviceTypeCategory
import com.lorvatix.business.protocol.DeviceTypeNew
import com.lorvatix.business.protocol.req.CityCode

import kotlinx.android.synthetic.main.activity_device_type.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class DeviceTypeActivity : BaseDefaultActivity() {

    override fun isRegisterEventBus(): Boolean = true


    /**
     * Null until the location lookup or the city picker supplies a code; while null, the right
     * list is never requested.
     */
    @Volatile private var cityCode: CityCode? = null

    private var categoryData: List<DeviceTypeCategory> = emptyList()

    private lateinit var leftAdapter: DeviceTypeLeftAdapter
    private lateinit var rightAdapter: DeviceTypeRightAdapter


    /**
     * -1 means no left item has been chosen yet. Only the "changeDeviceType" event sets it, so the
     * value is kept when the user switches tabs.
     */
    @Volatile private var  selectedLeftPosition: Int = -1

    override fun getLayoutResID(): Int = R.layout.activity_device_type

    override fun initViews() {
        tvCity.onClick {
            CityPickerActivity.start(this)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs exist only after categoryData is filled, so an empty list means no data has
                // been bound yet.
                if (categoryData.isEmpty()) return
                try {
                    // The try block catches an index outside categoryData, which would otherwise
                    // crash the listener.
                    leftAdapter.updateData(categoryData[tab.position].child)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        leftAdapter = DeviceTypeLeftAdapter(emptyList())
        with(rvLeft) {
            layoutManager = LinearLayoutManager(context)
            adapter = leftAdapter
        }

        rightAdapter = DeviceTypeRightAdapter(emptyList())
        with(rvRight) {
            layoutManager = LinearLayoutManager(context)
            adapter = rightAdapter
        }
    }

    override fun getData() {
        addDisposable(
                DeviceRepository.default?.getDeviceTypeList()?.subscribe({
                    it.data?.let {
                        // This is assigned before bindTabData because adding and selecting tabs
                        // triggers onTabSelected, which reads categoryData.
                        categoryData = it
                        bindTabData(categoryData)
                    }
                }, {
                    this.showAPIError(it)
                })
        )
        getCityCode()
    }

    private fun bindTabData(deviceType: List<DeviceTypeCategory>) {
        if (deviceType.isEmpty()) return
        deviceType.forEach {
            tabLayout.addTab(tabLayout.newTab().apply {
                text = it.name
            })
        }
        // Selecting the first tab fills the left list with the first category's children.
        tabLayout.selectTab(tabLayout.getTabAt(0))
    }

    private fun getCityCode() {
        addDisposable(
                LocationHelper.requestLocation().flatMap {
                    // Turns the located latitude and longitude into a request for the matching
                    // city code.
                    DeviceRepository.default?.getCityCode(it.latitude, it.longitude)
                }.subscribe({
                    cityCode = it.data
                    tvCity.text = cityCode?.name
                    tryGetRightList()
                }, {
                    this.showAPIError(it)
                })
        )
    }

    // The right list needs both a known city and a selected left item
    private fun tryGetRightList() {
        if (cityCode == null) return
        if (selectedLeftPosition < 0) return
            getRightListInfo()
    }

    private fun getRightListInfo() {
        if (categoryData.isEmpty()) return
        try {
            // For example, tab 1 with left position 2 reads categoryData[1].child[2]. An index
            // outside either list throws and is caught below, so no request is made.
            val entity = categoryData[tabLayout.selectedTabPosition].child[selectedLeftPosition]

            addDisposable(
                    DeviceRepository.default?.getDeviceInfo(entity.cid, cityCode!!.code)?.subscribe({
                        it.data?.let {deviceTypes ->
                            deviceTypes.forEach { deviceType ->
                                deviceType.parentCategoryId = entity.cid
                                deviceType.parentName = entity.name
                            }
                            rightAdapter.setNewData(deviceTypes)
                        }?: rightAdapter.setNewData(emptyList())
                    }, {
                        this.showAPIError(it)
                    })
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "changeDeviceType")
    fun itemClicked(position: Int) {
        // The position comes from a left-list click posted on the event bus.
        this.selectedLeftPosition = position
        tryGetRightList()
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "chooseDevice")
    fun chooseDevice(deviceType: DeviceTypeNew) {
        Intent().apply {
            // The chosen type is returned to the caller as a result extra before finishActivity is
            // called.
            putExtra(CHOOSE_DEVICE_TYPE_INTENT_EXTRA, deviceType)
            setResult(RESULT_OK, this)
        }
        finishActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker keeps the current city.
        if (RESULT_OK != resultCode) return
        if (null != data) {
            val city: CityBean? = data.getParcelableExtra(CityPickerActivity.RESULT_KEY)
            if (null != city) {
                // The picked city replaces the located one, and the right list reloads for it.
                cityCode = CityCode(city.code, city.name)
                tvCity.text = city.name
                tryGetRightList()
            }
        }
    }
}
