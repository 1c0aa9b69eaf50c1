package com.lorvatix.business.module.city.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvatix.business.module.city.model.CityBean

/**
 * Draws each section's title (定位、历史记录、热门城市 or the letter) above the section's first row,
 * and keeps the current section's title pinned at the top of the list.
 */
class SectionItemDecoration(context: Context, private val data: List<CityBean>) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    private val headerHeight = (28 * density).toInt()
    private val textLeft = 16 * density

    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#F4F4F4")
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textSize = 13 * context.resources.displayMetrics.scaledDensity
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (isFirstOfSection(position)) {
            outRect.set(0, headerHeight, 0, 0)
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (isFirstOfSection(position)) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                val bottom = child.top - params.topMargin + child.translationY.toInt()
                drawHeader(c, left, right, bottom - headerHeight, position)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager as? LinearLayoutManager ?: return
        val first = manager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || first >= data.size) return
        val child = parent.findViewHolderForLayoutPosition(first)?.itemView ?: return
        var top = parent.paddingTop
        // The next section's title pushes the pinned one up as it arrives.
        if (isFirstOfSection(first + 1) && child.bottom < top + headerHeight) {
            top = child.bottom - headerHeight
        }
        drawHeader(c, parent.paddingLeft, parent.width - parent.paddingRight, top, first)
    }

    private fun drawHeader(c: Canvas, left: Int, right: Int, top: Int, position: Int) {
        val bottom = top + headerHeight
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), backgroundPaint)
        val fm = textPaint.fontMetrics
        val baseline = top + headerHeight / 2f - (fm.ascent + fm.descent) / 2f
        c.drawText(title(position), left + textLeft, baseline, textPaint)
    }

    private fun title(position: Int): String {
        val section = data[position].getSection()
        return if (section == "定位") "当前定位城市" else section
    }

    private fun isFirstOfSection(position: Int): Boolean {
        if (position < 0 || position >= data.size) return false
        if (position == 0) return true
        return data[position].getSection() != data[position - 1].getSection()
    }
}
