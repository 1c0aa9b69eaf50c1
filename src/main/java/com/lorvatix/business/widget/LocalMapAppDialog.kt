/*
 * Bottom dialog that lets the user pick an installed navigation app and opens it at the given
 * coordinates. getLocalMapApp probes three fixed package names and returns a label for each one it
 * finds, in probe order. initView passes that list to MapAdapter, whose click handler matches the
 * label, builds the matching deep-link URI, starts it and dismisses the dialog. When no app is
 * found, init shows a toast and dismisses instead.
 */
package com.lorvatix.business.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvivex.library.base.BaseBottomDialog
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.App
import com.lorvatix.business.R

import android.content.Intent
import android.net.Uri

class LocalMapAppDialog(val context: Context, val lat: Double?, val lng: Double?) :
    BaseBottomDialog(context) {

    init {
        // The package probe runs here and again in initView, so it is done twice per dialog.
        if (getLocalMapApp().isEmpty()) {
            Toast.makeText(context, "请先安装导航软件！", Toast.LENGTH_SHORT).show()
            dismissDialog()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_local_map

    override fun initView(view: View?) {
        view?.findViewById<RecyclerView>(R.id.rvMapApp)?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = MapAdapter(getLocalMapApp())
        }
        view?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dismissDialog()
        }
    }

    private fun getLocalMapApp(): List<String> {
        val packageManager = App.getAppContext().packageManager
        val list = mutableListOf<String>()
        try {
            // getPackageInfo throws when the package is absent, so reaching the next line means
            // the package is installed. A failed probe just skips its label.
            packageManager.getPackageInfo("com.baidu.BaiduMap", 0)
            list.add("百度地图")
        } catch (e: Exception) {

        }
        try {
            packageManager.getPackageInfo("com.autonavi.minimap", 0)
            list.add("高德地图")

        } catch (e: Exception) {

        }
        try {
            packageManager.getPackageInfo("com.tencent.map", 0)
            list.add("腾讯地图")
        } catch (e: Exception) {
        }
        return list
    }

    inner class MapAdapter(val data: List<String>) :
        RecyclerView.Adapter<MapAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // The item layout's root must be a TextView, or this cast throws.
            return MyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_local_map_dialog, parent, false) as TextView
            )
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.textView.text = data[position]
            // The handler reads data[position] at click time, so the label must equal one of those
            // added in getLocalMapApp, or no branch runs.
            RxClick.clicks(holder.textView, object : OnClickListener {
                override fun onClick(view: View?) {
                    when (data[position]) {
                        "百度地图" -> {
                            val intent = Intent()
                            // Coordinates go in as latitude then longitude, and a null value is
                            // written as the text null.
                            intent.data =
                                Uri.parse("baidumap://map/geocoder?location=$lat,$lng&src=andr.baidu.openAPIdemo")
                            holder.textView.context.startActivity(intent)
                            dismissDialog()
                        }
                        "高德地图" -> {
                            // Only the destination coordinates are filled in, and the start fields
                            // are left empty.
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=$lat&dlon=$lng&dname=目的地&dev=0&t=2")
                            )
                            holder.textView.context.startActivity(intent)
                            dismissDialog()
                        }
                        "腾讯地图" -> {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=目的地&tocoord=$lat,$lng&policy=0&referer=appName")
                            )
                            holder.textView.context.startActivity(intent)
                            dismissDialog()
                        }
                    }
                }
            })
        }

        inner class MyViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
    }
}
