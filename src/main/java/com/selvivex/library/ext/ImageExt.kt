/*
 * Extension functions that load a URL into an ImageView through Glide. Each one first skips the
 * load when the view's context is a BaseActivity that is finishing, then builds one Glide request
 * with full disk caching and, depending on the overload, a placeholder, a transformation or caller
 * options. The image helper only picks one of two drawables by a condition.
 */
package com.selvivex.library.ext

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.selvivex.library.base.BaseActivity

/**
 * 加载图片
 * @param url
 */
fun ImageView.load(url: String) {
    // run is inline, so a return here leaves the whole load function before any Glide request
    // starts.
    context?.run {
        if (this is BaseActivity && isFinishing)
            return
        if (this is Fragment && isDetached)
            return
    }
    // DiskCacheStrategy.ALL keeps both the fetched source and the decoded result on disk, so
    // repeat loads of one URL can skip the network.
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(this)
}

/**
 * 加载图片
 * @param url
 * @param placeholder (@DrawableRes)
 */
fun ImageView.load(url: String, placeholder: Int) {
    context?.run {
        if (this is BaseActivity && isFinishing)
            return
        if (this is Fragment && isDetached)
            return
    }
    Glide.with(context)
        .load(url)
        .placeholder(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(this)
}

/**
 * 加载图片
 * @param url
 * @param placeholder (@DrawableRes)
 * @param transform 图片进行变化
 */
fun ImageView.load(url: String, placeholder: Int, transform: BitmapTransformation) {
    context?.run {
        if (this is BaseActivity && isFinishing)
            return
        if (this is Fragment && isDetached)
            return
    }
    // The transformation goes in through RequestOptions.bitmapTransform and reshapes the loaded
    // bitmap.
    Glide.with(context)
        .load(url).apply(RequestOptions.bitmapTransform(transform))
        .placeholder(placeholder)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(this)
}

/**
 * 加载图片
 * @param url
 * @param options
 */
fun ImageView.load(url: String, options: RequestOptions) {
    context?.run {
        if (this is BaseActivity && isFinishing)
            return
        if (this is Fragment && isDetached)
            return
    }
    Glide.with(context)
        .load(url).apply(options)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(this)
}

/**
 * The placeholder defaults to 0, and CircleCrop crops the loaded bitmap to a circle.
 */
fun ImageView.loadCircleImage(url: String, @DrawableRes placeholder: Int = 0) {
    context?.run {
        if (this is BaseActivity && isFinishing)
            return
        if (this is Fragment && isDetached)
            return
    }
    Glide.with(context)
        .load(url)
        .placeholder(placeholder)
        .apply(RequestOptions.bitmapTransform(CircleCrop()))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(this)
}


/**
 * 是的情况下显示真的图片，否的情况下显示假的图片
 * @param condition 返回true和false
 * @param trueResource 条件为真真的图片
 * @param falseResource 条件为假真的图片
 */
fun ImageView.image(condition: Boolean, @DrawableRes trueResource: Int, @DrawableRes falseResource: Int){
    setImageResource(if (condition) trueResource else falseResource)
}
