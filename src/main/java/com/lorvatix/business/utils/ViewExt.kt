/*
 * Loads a URL into an ImageView with Glide, using DiskCacheStrategy.ALL, and sets the placeholder
 * resource only when one is given.
 */
package com.lorvatix.business.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorvatix.business.base.BaseDefaultActivity
import com.lorvatix.business.base.BaseDefaultFragment

fun ImageView.load(url: String, placeholder: Int?) {

    // let is inline, so these returns leave the whole function and skip loading for a finishing
    // activity.
    context?.let { context ->
        if (context is BaseDefaultActivity && context.isFinishing) {
            return
        }

        if (context is BaseDefaultFragment && context.isDetached) {
            return
        }

    }

    if (placeholder == null) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
    } else {
        Glide.with(context).load(url).placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
    }


}
