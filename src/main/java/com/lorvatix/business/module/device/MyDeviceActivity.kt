/*
 * Shows one device's detail page and lets the user delete that device. start passes the device id
 * as an intent extra; initViews reads it into deviceId, sets up the parameter list and the delete
 * button, and getData then loads the detail from DeviceRepository and hands it to bindData.
 * bindData fills the text views and status colors, and bindImageRecyclerView adds one titled
 * horizontal image strip per template to llRoot. A successful delete posts a refresh tag on
 * EventBus before the screen closes.
 */
package com.lorvatix.business.module.device

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.SizeUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.lorvatix.business.adpter.DeviceImageAdapter
import com.lorvatix.business.adpter.DeviceParamsAdapter
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.protocol.DeviceInfo
import com.lorvatix.business.protocol.ImageInfo

import kotlinx.android.synthetic.main.activity_my_device.*
import kotlinx.android.synthetic.main.include_image_layout.view.*

import org.simple.eventbus.EventBus

class MyDeviceActivity : BaseDefaultActivity() {
    private val deviceParamsAdapter: DeviceParamsAdapter by lazy { DeviceParamsAdapter() }

    companion object {
        const val PARAM_DEVICE_ID = "param_device_id"
        fun start(context: Context, deviceId: String) {
            val intent = Intent(context, MyDeviceActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }

    /**
     * Set in initViews and read by getData and the delete handler, so neither may run before
     * initViews or the lateinit read throws.
     */
    private lateinit var deviceId: String

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_device
    }

    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID) ?: ""
        recyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@MyDeviceActivity)
            adapter = deviceParamsAdapter
        }
        RxClick.clicks(btnDelete, OnClickListener {
            CommonDialog.showDialog(
                this, "提示", "删除后将无法接单，是否确定删除录入设备信息？（请谨慎操作）", "取消", "确定",
                object : CommonDialog.OnDialogClickListener {
                    override fun onClickPositiveButton() {
                        // Because of the safe calls, if getDefault returns null no request is made
                        // and addDisposable receives null.
                        addDisposable(DeviceRepository.getDefault()?.deleteDevice(deviceId)?.subscribe({
                            showToast("设备删除成功")
                            // Posts an empty event under the tag tag_refresh_device_list, so
                            // subscribers registered for that tag can reload the device list
                            // before this screen finishes.
                            EventBus.getDefault().post("", "tag_refresh_device_list")
                            finishActivity(this@MyDeviceActivity)
                        }, {
                            this@MyDeviceActivity.showAPIError(it)
                        })
                        )
                    }

                    override fun onClickNegativeButton() {}
                })
        })
    }

    override fun getData() {
        addDisposable(DeviceRepository.getDefault()?.getDeviceDetailInfo(deviceId)?.subscribe({
            // A response whose data is null binds nothing, leaving the views as laid out.
            it.data?.run {
                bindData(this)
            }
        }, {
            showAPIError(it)
        })
        )
    }

    private fun bindData(info: DeviceInfo) {
        tvDeviceType.text = info.name
        tvDeviceModel.text = info.goodsModel
        tvPs.text = info.brand
        tvStatus.text = info.statusDesc
        deviceParamsAdapter.addData(info.attrs)
        // Status is compared as text: only the value 2 gets the blue style, and every other value,
        // including unexpected ones, gets the red style.
        when (info.status.toString()) {
            "2" -> {
                tvStatus.setBackgroundResource(R.drawable.bg_all_radius_blue_4dp)
                tvStatus.setTextColor(resources.getColor(R.color.cor_1683ff))
            }
            else -> {
                tvStatus.setBackgroundResource(R.drawable.bg_all_radius_red2_4bg)
                tvStatus.setTextColor(resources.getColor(R.color.color_ef4f2d))
            }
        }
        bindImageRecyclerView(info.templates)
    }

    private fun bindImageRecyclerView(templates: List<ImageInfo>) {
        templates.forEach {
            val imgBox = layoutInflater.inflate(R.layout.include_image_layout, null)
            imgBox.findViewById<TextView>(R.id.tvName).text = it.title
            imgBox.rvImage.run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@MyDeviceActivity, LinearLayoutManager.HORIZONTAL, false)
                val adapter = DeviceImageAdapter()
                adapter.addData(it.imgUrls)
                setAdapter(adapter)
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = SizeUtils.dp2px(10f)
            // Inserting at childCount - 1 keeps the last child of llRoot at the bottom: with 3
            // children, the first box goes to index 2 and the last child moves to 3, so the next
            // box goes to 3, preserving template order.
            llRoot.addView(imgBox, llRoot.getChildCount() - 1, params)
        }
    }
}
