package com.hyphenate.easeui.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.services.core.PoiItem

/**
 * 地图选点的地址列表：每行显示地点名称和详细地址，选中的一行带勾。
 */
class SearchResultAdapter(private val context: Context) : BaseAdapter() {

    private var data: List<PoiItem> = emptyList()

    var selectedPosition = 0

    fun setData(list: List<PoiItem>) {
        data = list
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): PoiItem = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder(context)
            view = holder.root
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        val item = data[position]
        holder.title.text = item.title
        holder.snippet.text = item.snippet
        holder.snippet.visibility = if (TextUtils.isEmpty(item.snippet)) View.GONE else View.VISIBLE
        holder.check.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        return view
    }

    private class ViewHolder(context: Context) {
        private val density = context.resources.displayMetrics.density
        val root = LinearLayout(context)
        val title = TextView(context)
        val snippet = TextView(context)
        val check = TextView(context)

        init {
            val padding = (16 * density).toInt()
            root.orientation = LinearLayout.HORIZONTAL
            root.gravity = Gravity.CENTER_VERTICAL
            root.setPadding(padding, (10 * density).toInt(), padding, (10 * density).toInt())
            root.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val texts = LinearLayout(context)
            texts.orientation = LinearLayout.VERTICAL
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            title.setTextColor(Color.parseColor("#333333"))
            title.setSingleLine()
            title.ellipsize = TextUtils.TruncateAt.END
            snippet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            snippet.setTextColor(Color.parseColor("#999999"))
            snippet.setSingleLine()
            snippet.ellipsize = TextUtils.TruncateAt.END
            texts.addView(title)
            texts.addView(snippet)
            root.addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            check.text = "✓"
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            check.setTextColor(Color.parseColor("#1683FF"))
            check.setPadding(padding, 0, 0, 0)
            root.addView(check, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
