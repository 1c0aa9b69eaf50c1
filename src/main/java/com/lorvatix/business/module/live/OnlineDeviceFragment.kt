/*
 * Shows a screen with a single button that asks for confirmation before a live broadcast starts.
 * Only the positive choice in that dialog moves on to LivingActivity, and requesting data loads
 * nothing.
 */
package com.lorvatix.business.module.live

import android.view.View
import android.widget.Button
import com.selvivex.library.base.BaseFragment
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R

class OnlineDeviceFragment :BaseFragment(){
    override fun initView(view: View) {
        // requireView() throws if the fragment has no view yet, so this lookup depends on initView
        // running after the layout is inflated.
        RxClick.clicks(requireView().findViewById<Button>(R.id.btnStartKLive),object : OnClickListener {
            override fun onClick(view: View) {
                //点击弹出开启弹框
                showLiveDialog()
            }
        })
    }

    /**
     * 开启直播确认弹框
     */
    private fun showLiveDialog() {
        CommonDialog.showDialog(activity!!, "施工直播确认", "是否现在需要开启直播，开启直播后将要正常计时。", "取消", "确认", object :
            CommonDialog.OnDialogClickListener {
            override fun onClickPositiveButton() {
                // The negative handler below is empty, so cancelling leads nowhere.
                start(LivingActivity())
            }

            override fun onClickNegativeButton() {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_online_device
    }

    override fun requestData() {

    }
}
