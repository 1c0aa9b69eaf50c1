/*
 * Single-method click callback that receives the clicked View.
 */
package com.selvivex.library.interfaces;

import android.view.View;

public interface OnClickListener {
    void onClick(View v);
}
