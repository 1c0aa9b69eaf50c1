/*
 * Shows a screen whose content area switches between an online-device list and a work-record list
 * by tab, above a header with the related user's avatar and name. Both fragments stay added to
 * flContent, and each tab change hides one and shows the other. The header is filled by a
 * repository request that starts in getData, and its subscription is passed to the base activity.
 */
package com.lorvatix.business.module.live

import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.selvivex.library.utils.GlideUtils
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.showAPIError

import io.reactivex.functions.Consumer

class ConstructionLiveActivity : BaseDefaultActivity(){
    /**
     * Each fragment is built once per activity instance and is only hidden or shown afterwards,
     * never replaced.
     */
    private val onLineDeviceFragment = OnlineDeviceFragment()
    private val workRecordFragment = WorkRecordFragment()

    override fun isRegisterEventBus(): Boolean {
        return  false
    }
    override fun getLayoutResID(): Int {
        return R.layout.activity_construction_live
    }

    override fun initViews() {

        // A recreated screen gets its old pair back from the manager; it is removed, so only this
        // pair sits in flContent and the tabs switch what is shown.
        supportFragmentManager.fragments.filter { it.id == R.id.flContent }.forEach {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        supportFragmentManager.beginTransaction().add(R.id.flContent, onLineDeviceFragment).add(R.id.flContent, workRecordFragment).commit()
        // A separate transaction starts the screen on the online-device list, the view that tab
        // position 0 shows.
        supportFragmentManager.beginTransaction().hide(workRecordFragment).show(onLineDeviceFragment).commit()

        val tabLayout = findViewById<TabLayout>(R.id.tabLive)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener
        {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab gives a null position, which is not 0, so it falls to the work-record
                // branch like any other position.
                if(tab?.position == 0) {
                    supportFragmentManager.beginTransaction().hide(workRecordFragment)
                        .show(onLineDeviceFragment).commit()
                } else {
                    supportFragmentManager.beginTransaction().show(workRecordFragment)
                        .hide(onLineDeviceFragment).commit()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }
    override fun getData() {
        // If getDefault() returns null, no request is made and disposable is null.
        val disposable = LiveRepository.getDefault()?.getRelevanceUserInfo()?.subscribe(
            Consumer {
                // A response without data leaves the header as the layout defines it.
                if(it.data != null) {
                    GlideUtils.loadAvatar(this, it.data.headUrl, findViewById<ImageView>(R.id.ivHead))
                    val tvName = findViewById<TextView>(R.id.tvName)
                    tvName.text = it.data.createName
                }
            }, Consumer<Throwable> {
                showAPIError(this,it)
            }
        )
        // The subscription is handed to the base activity's addDisposable.
        addDisposable(disposable)

    }
}
