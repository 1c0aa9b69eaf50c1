/*
 * Shows a swipeable first-run introduction of three pages, each built from one image, one title
 * and one subtitle, then hands off to the login screen. initViews inflates one page view per image
 * and gives the list to the BGABanner. A page-change listener shows the entry button only on the
 * last page. Clicking that button starts LoginActivity and finishes this screen.
 */
package com.lorvatix.business.module

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGABanner

import com.blankj.utilcode.util.BarUtils
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.selvivex.library.widget.qmui.layout.QMUIButton
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.module.user.LoginActivity

class GuideActivity : BaseDefaultActivity() {

    override fun getStatusBarColor(): Int {
        // Light status-bar mode is turned off before white is returned as the bar color.
        BarUtils.setStatusBarLightMode(this, false)
        return Color.WHITE
    }

    /**
     * This layout must contain the bga_welcome banner and the layoutEntry button, since initViews
     * looks both up by id.
     */
    override fun getLayoutResID(): Int = R.layout.activity_welcome


    override fun isRegisterEventBus(): Boolean {
        return false
    }

    override fun initViews() {
        // The three arrays are read by the same index, so they must keep equal length and matching
        // order: image i pairs with titles[i] and subtitles[i].
        val images = arrayOf(
            R.mipmap.icon_guide_3,
            R.mipmap.icon_guide_2,
            R.mipmap.icon_guide_1
        )

        val titles = arrayOf(
            "智能算法引擎",
            "设备接单便捷",
            "施工现场直播"
        )
        val subtitles = arrayOf(
            "为您匹配最优订单",
            "随时随地接单",
            "全程追溯监管"
        )
        val list = ArrayList<View>()
        // i1 advances once per page and always equals i, so titles and subtitles line up with images.
        var i1 = 0
        for (i in images.indices) {
            val imageId = images[i]

            // Each page gets its own freshly inflated view with no parent, because the banner
            // takes these views from list as its pages.
            val itemView = View.inflate(this, R.layout.layout_guide_banner, null).apply {
                findViewById<ImageView>(R.id.iv).setImageResource(imageId)
                findViewById<TextView>(R.id.tv1).text = titles[i1]
                findViewById<TextView>(R.id.tv2).text = subtitles[i1++]
            }

            list.add(itemView)
        }

        findViewById<BGABanner>(R.id.bga_welcome).run {
            setData(list)

            setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {}

                override fun onPageSelected(position: Int) {
                    // With three images the last index is 2, so only position 2 shows the button;
                    // positions 0 and 1 set INVISIBLE, which hides it but keeps its layout space.
                    val isLastPage = position == (images.size-1)
                    this@GuideActivity.findViewById<QMUIButton>(R.id.layoutEntry).visibility = if (isLastPage) View.VISIBLE else View.INVISIBLE
                }
            })
        }


        // The same layoutEntry button that the page listener shows and hides is the one wired
        // here.
        RxClick.clicks(
            findViewById<QMUIButton>(R.id.layoutEntry),
            object : OnClickListener {
                override fun onClick(v: View?) {
                    start(LoginActivity())
                    // Finishing here removes the guide from the back stack, so Back from login
                    // does not return to it.
                    finish()
                }
            }
        )
    }

    /**
     * The guide content is static, so nothing is loaded here.
     */
    override fun getData() {

    }

}
