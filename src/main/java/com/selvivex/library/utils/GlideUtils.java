package com.selvivex.library.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selvivex.library.R;

/**
 * Image loading into views.
 */
public class GlideUtils {

    public static void load(Context context, String url, ImageView view) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    public static void load(Context context, String url, ImageView view, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    /** A round avatar, with the default avatar until it loads or when there is none. */
    public static void loadAvatar(Context context, String url, ImageView view) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ease_default_avatar).error(R.drawable.ease_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }
}
