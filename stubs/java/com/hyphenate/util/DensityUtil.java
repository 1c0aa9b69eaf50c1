// Stand-in for the Hyphenate SDK's DensityUtil: converts sp to pixels with the context's display
// metrics.
package com.hyphenate.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
