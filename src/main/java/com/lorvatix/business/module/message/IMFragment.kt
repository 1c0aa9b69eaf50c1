/*
 * Supplies only the fragment_session_layout layout: view setup and data loading do nothing, and it
 * opts out of event bus registration.
 */
package com.lorvatix.business.module.message

import android.view.View
import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultFragment

class IMFragment: BaseDefaultFragment() {
    override fun getLayoutResID(): Int = R.layout.fragment_session_layout


    override fun initViews(rootView: View) {
    }

    override fun getData() {
    }

    override fun isRegisterEventBus(): Boolean = false
}
