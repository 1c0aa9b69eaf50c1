/*
 * Feeds a banner carousel: each BannerBean becomes one view_home_banner item, and Glide loads its
 * image from imgUrl, cropped to fill and given rounded corners. The list goes to the BannerAdapter
 * base class, which decides positions and calls onCreateHolder and onBindView.
 */
package com.lorvatix.business.module.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvatix.business.R
import com.lorvatix.business.module.main.bean.BannerBean
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(mData: MutableList<BannerBean>) : BannerAdapter<BannerBean, HomeBannerAdapter.ViewHolder>(mData) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView : ImageView = itemView.findViewById(R.id.bannerImg)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_home_banner, parent, false)
        return ViewHolder(view)
    }

    override fun onBindView(holder: ViewHolder, data: BannerBean, position: Int, size: Int) {
        // The crop runs before the rounding, so the corners are cut from the already filled image;
        // RoundedCorners takes a radius of 30 pixels.
        val requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(30))
        Glide.with(holder.imageView.context)
            .load(data.imgUrl)
            .apply(requestOptions)
            .into(holder.imageView)
    }
}
