/*
 * Binds the one header row of the main list: statistic figures, the wallet total, an optional
 * banner carousel and an extract button. Each data property setter triggers a full rebind, so
 * onBindViewHolder redraws every part from the current values and clears the text wherever the
 * data is null. lifecycleOwner is a plain field read only during bind, and listener is read only
 * at click time. Clicks go out through OnMainHeaderListener.
 */
package com.lorvatix.business.module.main.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.selvivex.library.ext.onClick
import com.selvivex.library.ext.setVisible
import com.selvivex.library.utils.NumberUtils
import com.lorvatix.business.R
import com.lorvatix.business.module.main.bean.BannerBean
import com.lorvatix.business.protocol.StatisticDataProtocol
import com.lorvatix.business.protocol.WalletProtocol
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.view_main_header.view.*

class MainHeaderAdapter : RecyclerView.Adapter<MainHeaderAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Must be set before the first bind that shows banners, because that bind is the only one that
    // passes an owner to the banner.
    var lifecycleOwner: LifecycleOwner? = null

    var listBanner: MutableList<BannerBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var wallet: WalletProtocol? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var statisticData: StatisticDataProtocol? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    // It is read at click time, so clicks made while it is null are dropped.
    var listener: OnMainHeaderListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_main_header, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Always one row, even when every data property is null.
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each figure is the value in white followed by a unit suffix in light grey, built as one
        // spanned string.
        if (statisticData != null) {
            val data = statisticData!!
            holder.itemView.tvWorkHour.text = SpanUtils()
                .append(data.workHours.toString())
                .setForegroundColor(Color.parseColor("#FFFFFF"))
                .append("小时")
                .setForegroundColor(Color.parseColor("#e5e5e5"))
                .create()
            holder.itemView.tvTurnover.text = SpanUtils()
                .append(data.orderAmount.toString())
                .setForegroundColor(Color.parseColor("#FFFFFF"))
                .append("元")
                .setForegroundColor(Color.parseColor("#e5e5e5"))
                .create()
            holder.itemView.tvFinishOrders.text = SpanUtils()
                .append(data.countCompletedOrder.toString())
                .setForegroundColor(Color.parseColor("#FFFFFF"))
                .append("单")
                .setForegroundColor(Color.parseColor("#e5e5e5"))
                .create()
            holder.itemView.tvMissOrder.text = SpanUtils()
                .append(data.countMissOrder.toString())
                .setForegroundColor(Color.parseColor("#FFFFFF"))
                .append("单")
                .setForegroundColor(Color.parseColor("#e5e5e5"))
                .create()
        } else {
            // Clears the old text, since a rebound row would otherwise keep figures from earlier
            // data after statisticData becomes null.
            holder.itemView.tvWorkHour.text = ""
            holder.itemView.tvTurnover.text = ""
            holder.itemView.tvFinishOrders.text = ""
            holder.itemView.tvMissOrder.text = ""
        }

        if(wallet != null) {
            // The amount goes through NumberUtils.formatDecimal with 2 as its second argument
            // before it is shown.
            holder.itemView.tvTotalAmount.text = NumberUtils.formatDecimal(wallet?.amount, 2).toString()
        } else {
            holder.itemView.tvTotalAmount.text = ""
        }

        // The elvis operator binds before the comparison, so a null list counts as size 0, and the
        // label and banner get true only for a non-empty list.
        holder.itemView.labelNews.setVisible(listBanner?.size?:0 > 0)
        holder.itemView.banner.setVisible(listBanner?.size?:0 > 0)

        if (listBanner?.size?:0 > 0) {
            // A new banner adapter is built on every bind, so any header refresh resets the
            // carousel to the current list. The owner observes this banner view once, at its
            // first adapter (a null owner adds nothing), so later binds add no more observers.
            val bannerAdapter = HomeBannerAdapter(listBanner!!)
            holder.itemView.banner.addBannerLifecycleObserver(if (holder.itemView.banner.adapter == null) lifecycleOwner else null)
                .setAdapter(bannerAdapter)
                .setIndicator(CircleIndicator(holder.itemView.context))
                .setOnBannerListener(object : OnBannerListener<Any> {
                    override fun OnBannerClick(data: Any?, position: Int) {
                        // Banner items come from listBanner, so the cast to BannerBean holds for
                        // clicks from this carousel.
                        listener?.onBannerClick(data as BannerBean)
                    }
                })
                .start()
        }
        // Set again on every bind, replacing the earlier handler; the listener is looked up when
        // the button is tapped.
        holder.itemView.btnExtract.onClick {
            listener?.onExtractClick()
        }
    }

    interface OnMainHeaderListener {
        fun onExtractClick()
        fun onBannerClick(data: BannerBean)
    }
}
