package com.lorvatix.business.module.main

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.EaseUIHelper
import com.lorvatix.business.module.message.ChatActivity
import com.hyphenate.util.DensityUtil
import com.selvivex.lib.router.AppRouter
import com.selvivex.library.ext.gone
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.selvivex.library.ext.visible
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.manager.ActivityStackManager
import com.selvivex.library.utils.ActivityUtils
import com.selvivex.library.utils.GlideUtils
import com.selvivex.library.utils.LocationHelper
import com.selvivex.library.utils.ScreenUtils
import com.selvivex.library.utils.SharePreferenceUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.CommonDialog
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.App
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.data.repository.DeviceRepository
import com.lorvatix.business.data.repository.InstallmentRepository
import com.lorvatix.business.data.repository.LiveRepository
import com.lorvatix.business.data.repository.LocationRepository
import com.lorvatix.business.data.repository.UserRepository
import com.lorvatix.business.data.repository.VersionRepository
import com.lorvatix.business.data.showAPIError
import com.lorvatix.business.interfaces.OnPermissionCallback
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.manager.VersionManager
import com.lorvatix.business.module.WebViewActivity
import com.lorvatix.business.module.device.AddDeviceActivity
import com.lorvatix.business.module.installment.IdentityInfoActivity
import com.lorvatix.business.module.live.ConstructionLiveActivity
import com.lorvatix.business.module.live.LiveMainActivity
import com.lorvatix.business.module.main.bean.AppConfigResponse
import com.lorvatix.business.module.message.MessageActivity
import com.lorvatix.business.module.setting.SettingActivity
import com.lorvatix.business.module.user.LoginActivity
import com.lorvatix.business.module.user.UserInfoActivity
import com.lorvatix.business.protocol.gtpush.GTDeviceRelevanceEntity
import com.lorvatix.business.utils.ActivityUtil
import com.lorvatix.business.utils.AppUtils
import com.lorvatix.business.utils.ChatUtils
import com.lorvatix.business.widget.NewMessagePopup

import io.reactivex.Observable

import java.io.File
import java.net.URLEncoder

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_main.*

import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

import razerdp.basepopup.BasePopupWindow

class MainActivity : BaseDefaultActivity() {
    override fun getLayoutResID(): Int = R.layout.activity_main

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initViews() {
        // This must run first because it assigns the lateinit fields layoutAuth,
        // layoutShoppingMall and layoutMember. initUserStatus and getAppConfig use those fields,
        // and their callbacks would throw if this ran later.
        initDrawerLayout()
        // 实例化适配器
        vpContent.adapter = ScreenSlidePagerAdapter(this)
        vpContent.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            /**
             * 当页面滚动的时候回调
             *
             * @param position 当前第几页
             * @param positionOffset 页面的窗体占整个ViewPager的百分比大小
             * @param positionOffsetPixels 页面移动的像素值，相对ViewPager
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            /**
             * 回调当前位置的页面，在页面滚动完成后回调
             *
             * @param position 当前第几页
             */
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selecting the tab runs onTabSelected, which restyles the titles. Its
                // setCurrentItem then targets the page the pager is already on.
                tabMain.getTabAt(position)?.select()
            }

            /**
             * 当页面滚动状态改变时回调
             *
             * @param state 页面滚动状态
             */
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

        })

        initTabView()
        initUserStatus()
        getAppConfig()
        reportVersion()
        uploadDeviceLocation()
    }

    /**
     * 检验用户认证状态
     */
    private fun initUserStatus() {
        // A null data or a failed request leaves the auth entry as it was. This runs from
        // initViews, onResume and onNewIntent.
        val checkAuth = InstallmentRepository.default?.checkUserAuthority()?.subscribe({
            it.data?.let {
                if (it.show) {
                    layoutAuth.visible()
                } else {
                    layoutAuth.gone()
                }
            }
        }, {
        })
        addDisposable(checkAuth)
    }

    /**
     * 初始化TabLayout
     */
    private fun initTabView() {
        var mainTab = tabMain.getTabAt(0)
        mainTab?.setCustomView(R.layout.layout_tab_title)
        // This relies on the layout already holding at least two tabs. If getTabAt returns null,
        // customView is null and the !! throws.
        val mainTabView = ViewHolder(mainTab?.customView!!)
        mainTabView.mTabTitle.text = "首页"
        // 默认选中第一个
        mainTabView.mTabTitle.isSelected = true
        mainTabView.mTabTitle.setTextColor(Color.parseColor("#fefefe"))
        mainTabView.mTabTitle.textSize = 14f

        val orderTab = tabMain.getTabAt(1)
        orderTab?.setCustomView(R.layout.layout_tab_title)
        val orderTabView = ViewHolder(orderTab?.customView!!)
        orderTabView.mTabTitle.text = "订单"
        orderTabView.mTabTitle.setTextColor(Color.parseColor("#e5e5e5"))
        orderTabView.mTabTitle.textSize = 12f

        tabMain.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Both tabs get the custom title view in initTabView, so customView is non-null
                // for every tab this listener sees.
                val views = ViewHolder(tab.customView!!)
                views.mTabTitle.textSize = 12f
                views.mTabTitle.setTextColor(Color.parseColor("#e5e5e5"))
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val views = ViewHolder(tab.customView!!)
                views.mTabTitle.textSize = 14f
                views.mTabTitle.setTextColor(Color.parseColor("#fefefe"))

                if (tab.position == 0) {
                    vpContent.setCurrentItem(0, true)
                } else {
                    // Any position other than 0 maps to page 1, which covers both tabs while the
                    // pager holds two pages.
                    vpContent.setCurrentItem(1, true)
                }
            }
        })
        RxClick.clicks(ivChat, object : OnClickListener {
            override fun onClick(v: View?) {
                if (isLogin()) {
                    ChatUtils.getInstance().requestPermission(object : OnPermissionCallback {
                        override fun onCallback(agree: Boolean) {
                            if (agree) {
                                start(MessageActivity())
                            } else {
                                showToast("请允许使用相关权限")
                            }
                        }

                    })
                } else {
                    // Without login, the message list is not opened and the login screen is
                    // started instead.
                    ActivityUtil.startWithLoginState(this@MainActivity, LoginActivity())
                }

            }
        })
        EaseUIHelper.getInstance().setOnUnReadCallBack(object : EaseUIHelper.OnUnReadCallBack {
            override fun onReadMessage(
                unRead: Int,
                message: EMMessage?
            ) {
                // 修改底部tab
                setUnReadMessageTag(unRead)

                // The badge is updated before this check, so a null message still refreshes the
                // unread mark.
                if (message == null) {
                    return
                }
                var currentActivity = App.getCurrentActivity()

                val username = message.getStringAttribute("username", "")
                val headImageStr = message.getStringAttribute("headImageUrl", "")
                val conversationId: String = message.from
                // Messages without a username attribute only update the badge and never show a
                // popup.
                if (username == null || username.isBlank()) {
                    return
                }

                // No popup is shown while the chat screen or the message list is in front.
                if (ActivityUtils.isForeground(
                        currentActivity,
                        ChatActivity::class.java.simpleName
                    ) || ActivityUtils.isForeground(
                        currentActivity,
                        MessageActivity::class.java.simpleName
                    )
                ) {
                    // 当前聊天界面
                    return
                }
                // A popup made over a screen that is no longer in front is made again over this one.
                if (newMessagePopup == null || newMessagePopup?.contentView?.context != currentActivity) {
                    newMessagePopup = NewMessagePopup(currentActivity).setBlurBackgroundEnable(false)
                        .setBackgroundColor(Color.TRANSPARENT)

                }
                // The popup and its click listener are touched on the main thread.
                runOnUiThread {
                    (newMessagePopup as NewMessagePopup)?.setData(currentActivity, headImageStr, username)
                    newMessagePopup?.showPopupWindow()
                    // The listener is set again on every message, so a tap opens the conversation
                    // of the latest sender (message.from).
                    newMessagePopup?.contentView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            ChatUtils.getInstance().chat(currentActivity, "", conversationId)
                        }

                    });
                }
            }

        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result for request code 10000 triggers an install. The APK path comes from the
        // "apkFile" preference, and a blank path installs nothing.
        if (requestCode == 10000) {
            // 安装更新
            val apkFile: String = SharePreferenceUtils.getString(this, "apkFile", "")
            if (!apkFile.isBlank()) {
                val file = File(apkFile)
                AppUtils.installApk(this@MainActivity, file)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val chatManager = EMClient.getInstance().chatManager()
        // Every return to this screen resyncs the badge from the chat manager's total and rechecks
        // the auth entry.
        setUnReadMessageTag(chatManager.unreadMessageCount)
        initUserStatus()
    }

    var newMessagePopup: BasePopupWindow? = null

    /**
     * 设置未读消息标志
     */
    fun setUnReadMessageTag(unreadCount: Int) {
        runOnUiThread {
            val view = findViewById<ImageView>(R.id.ivHaveUnReadMsg);
            if (view != null) {
                // INVISIBLE rather than GONE keeps the mark's layout space, so the icon next to it
                // does not shift.
                view.visibility = if (unreadCount > 0) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    override fun getData() {
        VersionManager.default?.checkUpdate(this, false)
        getDeviceRelevanceStatus()
    }

    private fun initDrawerLayout() {
        RxClick.clicks(ivDrawer, object : OnClickListener {
            override fun onClick(v: View?) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        })
        var navigationView: NavigationView = findViewById(R.id.navigationView)
        val headView = navigationView.getHeaderView(0)
        var navSetting = headView.findViewById<LinearLayout>(R.id.layoutNavSetting)
        var navDevice = headView.findViewById<LinearLayout>(R.id.layoutDevice)
        var navAvatar = headView.findViewById<ImageView>(R.id.ivNavUserAvatar)
        var navUserName = headView.findViewById<TextView>(R.id.tvNavUserName)
        // 样品直播
        var navLive = headView.findViewById<LinearLayout>(R.id.layoutNavLive)
        layoutShoppingMall = headView.findViewById<LinearLayout>(R.id.layoutShoppingMall)
        layoutMember = headView.findViewById<LinearLayout>(R.id.layoutMember)
        layoutAuth = headView.findViewById<LinearLayout>(R.id.layoutAuth)
        RxClick.clicks(navLive, object : OnClickListener {
            override fun onClick(v: View?) {
                start(ConstructionLiveActivity())
            }
        })
        navUserName?.text = "待录入"
        RxClick.clicks(navSetting, object : OnClickListener {
            override fun onClick(v: View?) {
                start(SettingActivity())
                drawerLayout.closeDrawer(GravityCompat.START)

            }
        })
        RxClick.clicks(navAvatar, object : OnClickListener {
            override fun onClick(v: View?) {
                ActivityUtil.startWithLoginState(this@MainActivity, UserInfoActivity())
            }
        })
        RxClick.clicks(navDevice, object : OnClickListener {
            override fun onClick(v: View?) {
                AppRouter.openPath(this@MainActivity, "/device_list")
                drawerLayout.closeDrawer(GravityCompat.START)
            }
        })
        // Tapping before getAppConfig delivers a config does nothing, because appConfig is still
        // null.
        layoutShoppingMall.onClick {
            appConfig?.apply {
                AppRouter.openPath(this@MainActivity, "/webview?url=$integralUrl&title=积分商城")
            }
        }
        layoutMember.onClick {
            appConfig?.apply {
                AppRouter.openPath(this@MainActivity, "/webview?url=$vipUrl&title=会员中心")
            }
        }
        // 设置Drawer的宽度
        val width = (ScreenUtils.getScreenWidth(this) / 2)
        val params: DrawerLayout.LayoutParams =
            navigationView.layoutParams as DrawerLayout.LayoutParams
        params.width = width
        navigationView.layoutParams = params
        layoutAuth.onClick {
            checkMerchantSynthesize()
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * 检测账户认证状态
     */
    private fun checkMerchantSynthesize() {
        val check = InstallmentRepository.default?.checkMerchantSynthesize(null)
            ?.subscribe({
                it.data?.let { authStatus ->
                    if (authStatus.account && authStatus.autonym) {
                        layoutAuth.gone()
                        showToast("账户已认证")
                    } else if (!authStatus.account) {
                        // 未认证
                        IdentityInfoActivity.start(this@MainActivity, "")
                    } else {
                        // 审核中
                        WebViewActivity.start(this@MainActivity, authStatus.url)
                    }
                }
            }, {
                showToast(it.message)
            })
        addDisposable(check)
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // When logged out, the drawer shows the placeholder name and red tag, and no request is
        // made.
        if (!isLogin()) {
            var tvName = findViewById<TextView>(R.id.tvNavUserName)
            if (tvName != null) {
                tvName.text = "未登录"

            }
            val layoutRealNameTag = findViewById<FrameLayout>(R.id.layoutRealNameTag)
            if (layoutRealNameTag != null) {
                layoutRealNameTag.background = resources.getDrawable(R.drawable.bg_all_radius_red2_4bg)

            }
            return
        }
        var infoDisposable = UserRepository.default?.getUserInfo(false)
            ?.subscribe({
                if (it.data != null) {
                    AccountManager.getDefault().setAllNotify(it.data.isAllNotify)
                    AccountManager.getDefault().setInfoNotify(it.data.isInfoNotify)
                    AccountManager.getDefault().setIdNumber(it.data.idCard)
                    // 用户名或昵称
                    var tvName = findViewById<TextView>(R.id.tvNavUserName)
                    if (tvName != null) {
                        tvName.text = it.data.realName
                    }
                    // 认证状态
                    val authStatus = it.data.authStatus
                    // 1 shows the verified label in blue, 2 shows the pending label in red, and
                    // any other value shows the unverified label in red.
                    if (authStatus == 1) {
                        val layoutRealNameTag = findViewById<FrameLayout>(R.id.layoutRealNameTag)
                        if (layoutRealNameTag != null) {
                            layoutRealNameTag.background = resources.getDrawable(R.drawable.bg_all_radius_blue_4dp)
                        }
                        findViewById<TextView>(R.id.tvAuthState).text = "已实名"
                        findViewById<TextView>(R.id.tvAuthState)
                            .setTextColor(resources.getColor(R.color.color_1638ff))
                    } else if (it.data.authStatus == 2) {
                        val layoutRealNameTag = findViewById<FrameLayout>(R.id.layoutRealNameTag)
                        if (layoutRealNameTag != null) {
                            layoutRealNameTag.background = resources.getDrawable(R.drawable.bg_all_radius_red2_4bg)
                        }
                        findViewById<TextView>(R.id.tvAuthState).text = "审核中"
                        findViewById<TextView>(R.id.tvAuthState)
                            .setTextColor(resources.getColor(R.color.color_FE4F2D))

                    } else {
                        val layoutRealNameTag = findViewById<FrameLayout>(R.id.layoutRealNameTag)
                        if (layoutRealNameTag != null) {
                            layoutRealNameTag.background = resources.getDrawable(R.drawable.bg_all_radius_red2_4bg)
                        }
                        findViewById<TextView>(R.id.tvAuthState).text = "未认证"
                        findViewById<TextView>(R.id.tvAuthState)
                            .setTextColor(resources.getColor(R.color.color_FE4F2D))

                    }
                    if (it.data.headUrl != null && !it.data.headUrl.isBlank()) {
                        GlideUtils.loadAvatar(this, it.data.headUrl, findViewById(R.id.ivNavUserAvatar))
                    }

                    // The fields are stored before isNeedAddDevice because that method reads them
                    // rather than taking arguments.
                    deviceStatus = it.data.goodsRealAuditStatus
                    devicePutAway = it.data.goodsStatus
                    isNeedAddDevice()
                    setDeviceStatus(it.data.goodsRealAuditStatus, it.data.goodsStatus)

                    // 存储部分用户信息
                    AccountManager.getDefault().setRealName(
                        if (it.data.realName == null || it.data.realName.isBlank())
                            "快扳用户" + it.data.phone.substring(it.data.phone.length - 4, it.data.phone.length)
                        else it.data.realName
                    )
                    AccountManager.getDefault().setAvatar(
                        if (it.data.headUrl == null || it.data.headUrl.isBlank()) "" else it.data.headUrl
                    )
                }

            }, {
                showAPIError(this, it)
            })
        addDisposable(infoDisposable)
    }

    private var deviceStatus: String? = null
    private var devicePutAway: Int = 0
    private fun isNeedAddDevice() {
        // "0" shows no prompt. "2" prompts only when devicePutAway is not 1. Any other value,
        // including null, prompts. Since getUserInfo runs on every onStart, the dialog can appear
        // each time the screen comes back.
        when (deviceStatus) {
            "0" -> {
                // 待审核
            }
            "2" -> {
                // 审核通过
                if (devicePutAway != 1) {
                    showAddDeviceDialog()
                }
            }
            else -> {
                // 待添加
                showAddDeviceDialog()
            }
        }
    }

    // 需要去添加设备
    private fun showAddDeviceDialog() {
        CommonDialog.showDialog(this,
            "提示",
            "您尚未添加机械设备，无法接取订单，请先去录入您的机械设备"
            , "取消", "去录入", object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    start(AddDeviceActivity())
                }

                override fun onClickNegativeButton() {

                }
            })
    }


    /**
     * null and "1" both show the red pending-entry label. "2" with devicePutAway 1 clears the
     * text. Any other value leaves the label as it was.
     */
    private fun setDeviceStatus(deviceStatus: String?, devicePutAway: Int) {
        if (deviceStatus == null) {
            findViewById<TextView>(R.id.tvDeviceStatus).text = "待录入"
            findViewById<TextView>(R.id.tvDeviceStatus)?.setTextColor(Color.parseColor("#FF3E4C"))
            return
        }
        when (deviceStatus) {
            "0" -> {
                findViewById<TextView>(R.id.tvDeviceStatus)?.text = "待审核"
                findViewById<TextView>(R.id.tvDeviceStatus)?.setTextColor(Color.parseColor("#FFA21F"))
            }
            "1" -> {
                findViewById<TextView>(R.id.tvDeviceStatus)?.text = "待录入"
                findViewById<TextView>(R.id.tvDeviceStatus)?.setTextColor(Color.parseColor("#FF3E4C"))
            }
            "2" -> {
                // 添加设备信息成功
                if (devicePutAway == 1) {
                    findViewById<TextView>(R.id.tvDeviceStatus)?.text = ""

                } else {
                    findViewById<TextView>(R.id.tvDeviceStatus)?.text = "待录入"
                    findViewById<TextView>(R.id.tvDeviceStatus)?.setTextColor(Color.parseColor("#FF3E4C"))
                }
            }
        }

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "tagDeviceAudit")
    fun onDeviceAudit(event: String) {
        getUserInfo()
        var mainFragment =
            (vpContent.adapter as ScreenSlidePagerAdapter).getItem(0) as MainFragment
        mainFragment.getUserInfo()

    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "newOrder")
    fun onNewOrder(event: String) {
        val orderFragment =
            (vpContent.adapter as ScreenSlidePagerAdapter).getItem(1) as OrderListFragment
        orderFragment.getOrderList()
    }

    /**
     * 设备关联
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "deviceRelevance")
    fun onDeviceRelevance(event: GTDeviceRelevanceEntity) {
        // Only type 0 events open the dialog.
        if (event.type == 0) {
            showDeviceRelevanceDialog(event.userName, event.associateId, event.deviceTag)
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "getCode")
    fun onGetCode(event: String) {
        var mainFragment =
            (vpContent.adapter as ScreenSlidePagerAdapter).getItem(0) as MainFragment
        mainFragment.getCode()
    }

    private fun getDeviceRelevanceStatus() {
        val relevance = LiveRepository.default?.checkRelevanceDeviceStatus()
            ?.subscribe({
                // Status 1 shows the request dialog, naming the target by user name or by phone
                // when the name is null. Other statuses show nothing.
                if (it.data.associateStatus == 1) {
                    // 等待审核
                    // 发送的是名称
                    if (it.data.targetUserName != null) {
                        showDeviceRelevanceDialog(
                            it.data.targetUserName, it.data.associateId,
                            it.data.deviceTag
                        )
                    } else {
                        showDeviceRelevanceDialog(
                            it.data.targetPhone, it.data.associateId,
                            it.data.deviceTag
                        )
                    }
                } else if (it.data.associateStatus == 2) {
                }

            }, {
                showAPIError(this, it)
            })
        addDisposable(relevance)
    }

    /**
     * 显示关联设备的信息
     */
    private fun showDeviceRelevanceDialog(name: String, associateId: String, deviceName: String) {
        // The spans are placed by fixed offsets into this sentence, and the six characters between
        // the name and the device name give the +6. For a 2-character name, the first span covers
        // 0..2 and the device span starts at 8 and ends at 8 + deviceName.length. Changing the
        // fixed text means changing the offsets.
        val spannableString = SpannableString("${name}请求关联我的${deviceName}设备，进行施工过程管理。")
        spannableString.setSpan(
            AbsoluteSizeSpan(DensityUtil.sp2px(this, 16f)),
            0,
            name.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(DensityUtil.sp2px(this, 16f)),
            name.length + 6,
            name.length + 6 + deviceName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        CommonDialog.showDialog(this,
            "设备关联提醒",
            spannableString, null, null, object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    confirmRelevanceDevice(associateId)
                }

                override fun onClickNegativeButton() {

                }
            }, false, true)
    }

    private fun confirmRelevanceDevice(associateId: String) {
        val confirmRelevanceDevice = LiveRepository.default?.confirmRelevanceDevice(associateId)
            ?.subscribe({
                showToast("关联成功")
                // 跳转到直播页面
                start(LiveMainActivity())
                // After confirming, the live screen is started and this screen finishes.
                finishActivity()
            }, {
                showAPIError(this, it)

            })
        addDisposable(confirmRelevanceDevice)
    }


    private var exitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                // exitTime starts at 0, so the first back press always shows the toast and records
                // the time. A second press within 2000 ms exits. For example, presses at t and
                // t+1500 exit, but a press at t+2500 shows the toast again. Returning true
                // consumes the press so the activity stays open.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    ToastUtils.showShortToast(this, "再点一次退出程序")
                    exitTime = System.currentTimeMillis()
                } else {
                    ActivityStackManager.getAppManager().exitApplication(this)
                    return super.onKeyDown(keyCode, event)
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // This runs every time the screen becomes visible, so user info and the push id check
        // repeat on each return.
        getUserInfo()
        uploadDevice()
    }

    // 新的跳转协议解析
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val url = intent?.data?.getQueryParameter("realnameUrl")
        if (url != null) {
            // The url is encoded before being placed as a query value, so its own '?' and '&' do
            // not split the route.
            AppRouter.openPath(this, "/webview?url=" + URLEncoder.encode(url, Charsets.UTF_8.name()))
        }
        initUserStatus()
    }

    class ViewHolder(tabView: View) {
        var mTabTitle: TextView = tabView.findViewById(com.selvivex.library.R.id.tvTitle)
    }

    /**
     * 上传个推
     */
    private fun uploadDevice() {
        // Logged-out users upload nothing. The id is tied to the account.
        if (!AccountManager.getDefault().isLogin()) {
            return
        }
        // 上报个推id
        val uploadGtId = Observable.create<String> {
            // An already uploaded id becomes an empty string, which flatMap turns into the skip
            // marker.
            if (AccountManager.getDefault().isGtIdUploaded()) {
                it.onNext("")
            } else {
                it.onNext((AccountManager.getDefault().gtClientId))
            }
            it.onComplete()
        }.flatMap {
            if (it.isEmpty()) {
                // "10" only marks the skip path. The map step sets the uploaded flag for any other
                // result.
                Observable.just("10")
            } else {
                UserRepository.default?.uploadGTClientId(it)
            }
        }.map {
            if (it != "10") {
                // The flag makes later onStart calls skip the upload.
                AccountManager.getDefault().setGtClientIdUploadFlag(true)
            }
        }.subscribe({

        }, {})
        addDisposable(uploadGtId)
    }

    /**
     * 获取App配置
     */
    private fun getAppConfig() {
        VersionRepository.default?.getAppConfig()
            ?.subscribe(
                {
                    // When data is null or the request fails, the two drawer entries keep their
                    // layout visibility.
                    it.data?.let {
                        this.appConfig = it
                        layoutShoppingMall.setVisible(it.integral)
                        layoutMember.setVisible(it.vip)
                    }
                },
                {

                }
            )
    }

    private var appConfig: AppConfigResponse? = null
    private lateinit var layoutShoppingMall: LinearLayout
    private lateinit var layoutMember: LinearLayout
    private lateinit var layoutAuth: LinearLayout
    private fun reportVersion() {
        VersionRepository.default?.indexLog(20100.toString())
            ?.subscribe({

            }, {

            })
    }

    /**
     * 上传定位信息
     */
    private fun uploadDeviceLocation() {
        LocationHelper.requestLocation(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                location?.let {
                    // Coordinates are passed as decimal strings.
                    uploadAddress(it.longitude.toString(), it.latitude.toString())
                }
            }
        })
    }

    private fun uploadAddress(longitude: String, latitude: String) {
        // The location is sent only when the user's device has a realGoodsId. The inner upload is
        // tracked as well, so it stops with the activity.
        val myDevice = DeviceRepository.default?.myDevice(false)
            ?.subscribe({ protocol ->

                protocol.data?.realGoodsId?.let {
                    addDisposable(
                        LocationRepository.default?.uploadAddress(
                            longitude,
                            latitude,
                            0,
                            it,
                            false
                        )
                            ?.subscribe({

                            }, {
                            })
                    )
                }
            }, {
                showAPIError(this, it)
            })
        addDisposable(myDevice)
    }

    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * There are exactly two pages. createFragment hands out the held instances, which are the
         * same ones getItem returns to the event handlers.
         */
        override fun getItemCount(): Int = 2

        private val mainFragment: MainFragment = MainFragment()
        private val orderListFragment: OrderListFragment =
            OrderListFragment()

        fun getMainFragment(): MainFragment {
            return this.mainFragment
        }

        fun getOrderListFragment(): OrderListFragment {
            return this.orderListFragment
        }

        override fun createFragment(position: Int): Fragment {
            // Any position other than 0 gets the order list.
            return if (position == 0) mainFragment
            else orderListFragment
        }

        fun getItem(position: Int): Fragment {
            return if (position == 0) mainFragment
            else orderListFragment
        }
    }

}
