package com.lorvatix.business.device

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvatix.business.R
import com.lorvatix.business.module.city.CityPickerActivity
import com.lorvatix.business.module.city.model.CityBean
import com.lorvatix.business.module.city.model.CityCollectionBean
import com.lorvatix.business.module.city.model.CityComparator
import com.lorvatix.business.module.city.model.ServiceCityListResponse
import com.lorvatix.business.module.city.model.getAllCityList
import com.lorvatix.business.module.device.DeviceTypeActivity
import com.lorvatix.business.utils.LocalAddressHelper
import com.lorvatix.business.widget.SideIndexBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityPickerTest {

    /** The texts of the buttons in a row of the list (the located city, or a grid of cities). */
    private fun buttons(rv: RecyclerView, position: Int): List<TextView> {
        // The walk is depth-first, so the buttons come in layout order, and empty TextViews are
        // left out.
        val out = mutableListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotEmpty()) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(rv.row(position))
        return out
    }

    /** Touches the index bar's entry at the index (of 29, with no history). */
    private fun touchIndex(bar: SideIndexBar, index: Int, action: Int) {
        val t = SystemClock.uptimeMillis()
        // The bar is split into 29 equal entries and the touch lands in the middle of one. On a
        // 580 px bar, entry 3 is at y = 70.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.width / 2f, bar.height / 29f * (index + 0.5f), 0))
        pump()
    }

    private fun picker(type: DeviceTypeActivity): CityPickerActivity {
        click(type.findViewById(R.id.tvCity))
        return openNext(type)
    }

    @Test
    fun picksCitiesByLocationLetterAndHistory() {
        Setup.newUser()
        val type: DeviceTypeActivity = open(Intent(RuntimeEnvironment.getApplication(), DeviceTypeActivity::class.java))
        val picker = picker(type)
        val rv = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 holds the located city. Row 1 holds the cities offered before any pick; after a
        // pick it holds the history.
        assertEquals(listOf("北京市"), buttons(rv, 0).map { it.text.toString() })
        assertEquals(listOf("成都市", "重庆市", "北京市", "上海市"), buttons(rv, 1).map { it.text.toString() })
        // The alphabetical list starts at row 2.
        assertEquals(listOf("北京市", "成都市", "重庆市", "广州市", "上海市", "深圳市", "武汉市", "西安市"),
            (2..9).map { rv.text(it) })
        // A section's first row has its header above it; the rows after it in the section have none.
        val lm = rv.layoutManager as LinearLayoutManager
        // Scrolled to the top so that rows 3 and 4 are laid out with their decorations.
        rv.scrollToPosition(0)
        pump()
        assertTrue(lm.getTopDecorationHeight(rv.row(3)) > 0)
        assertEquals(0, lm.getTopDecorationHeight(rv.row(4)))

        // Touching B on the index bar shows the letter and brings the B section to the top.
        val bar = (0 until (rv.parent as ViewGroup).childCount).map { (rv.parent as ViewGroup).getChildAt(it) }
            .filterIsInstance<SideIndexBar>().single()
        val overlay = picker.findViewById<TextView>(R.id.tvOverlay)
        // Entry 3 of the bar is B here.
        touchIndex(bar, 3, MotionEvent.ACTION_DOWN)
        assertEquals("B" to View.VISIBLE, overlay.text.toString() to overlay.visibility)
        // Row 2 is the first B city.
        assertEquals(2, lm.findFirstVisibleItemPosition())
        touchIndex(bar, 3, MotionEvent.ACTION_UP)
        assertEquals(View.GONE, overlay.visibility)

        assertEquals("深圳市", rv.text(7))
        click(rv.row(7))
        assertTrue(picker.isFinishing)
        returnResult(picker, type)
        assertEquals("深圳市", type.textOf(R.id.tvCity))

        // The city picked before is offered again as history; the located city can be picked too.
        val again = picker(type)
        val rv2 = again.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("深圳市"), buttons(rv2, 1).map { it.text.toString() })
        // Row 0 holds only the located city's button.
        click(buttons(rv2, 0).single())
        returnResult(again, type)
        assertEquals("北京市", type.textOf(R.id.tvCity))
        // The saved picks are newest first, so the city picked just now comes before the earlier
        // one.
        assertEquals(listOf("北京市", "深圳市"), LocalAddressHelper.getLocalSelectCity()!!.map { it.name })
    }

    @Test
    fun citiesSortAndSectionByInitial() {
        val sorted = listOf(CityBean("1", "b", "b"), CityBean("2", "S", "Shanghai"), CityBean("3", "n", null),
            CityBean("4", "C", "C"), CityBean("5", "e", "")).sortedWith(CityComparator())
        // Upper-case initials come before lower-case ones; a missing initial counts as "a", an empty one goes first.
        assertEquals(listOf("5", "4", "2", "3", "1"), sorted.map { it.code })
        // A section is the upper-cased first letter. A digit or an empty name gives "#", and the
        // three fixed headers are their own sections.
        assertEquals(listOf("C", "C", "#", "#", "定位", "热门城市", "历史记录"),
            listOf("c", "Chengdu", "1", "", "定位", "热门城市", "历史记录").map { CityBean("0", "x", it).getSection() })
        val response = ServiceCityListResponse(emptyList(), listOf(
            CityCollectionBean("S", mutableListOf(CityBean("310100", "上海市"))),
            CityCollectionBean("B", mutableListOf(CityBean("110100", "北京市")))))
        // The groups are given in S, B order, but the flat list comes out ordered by initial, with
        // each city taking its group's letter.
        assertEquals(listOf("北京市:B", "上海市:S"), response.getAllCityList().map { it.name + ":" + it.initial })
    }
}
