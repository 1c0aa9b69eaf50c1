/*
 * Opens a screen only when AccountManager reports a logged-in user, and opens LoginActivity with a
 * bottom-in animation otherwise. Each overload checks the login state at call time. The bundle
 * overload passes the same bundle to whichever screen it opens.
 */
package com.lorvatix.business.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.selvivex.library.base.BaseActivity
import com.selvivex.library.utils.ActivityUtils
import com.lorvatix.business.R
import com.lorvatix.business.manager.AccountManager
import com.lorvatix.business.module.user.LoginActivity

class ActivityUtil {

    companion object {

        fun startWithLoginState(context: Activity, activity: BaseActivity) {
            val accountManager = AccountManager.getDefault()
            if (accountManager.isLogin()) {
                ActivityUtils.startActivity(context, activity)
            } else {
                // A plain Intent is used here, so neither the requested activity nor any extras
                // reach the login screen.
                context.startActivity(Intent(context, LoginActivity::class.java))
                context.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
            }

        }

        fun startWithLoginState(context: Activity, activity: BaseActivity, bundle: Bundle) {
            val accountManager = AccountManager.getDefault()
            if (accountManager.isLogin()) {
                ActivityUtils.startActivity(context, activity, bundle)
            } else {
                ActivityUtils.startActivity(context,LoginActivity(), bundle)
                // overridePendingTransition has to come right after the start call to animate this
                // transition.
                context.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_silent)
            }

        }
    }

}
