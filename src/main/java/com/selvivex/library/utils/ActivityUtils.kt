/*
 * Static helpers to start an Activity and to test whether one is on top. Both start methods build
 * an explicit Intent from the runtime class of the given BaseActivity object, attach the Bundle if
 * one is given, and do nothing when the context is null.
 */
package com.selvivex.library.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.selvivex.library.base.BaseActivity

class ActivityUtils {
    companion object {
        //打开一个 Activity
        fun startActivity(context: Activity?, activity: BaseActivity) {
            context?.let {
                // Only the class of the passed instance is used. That object is not itself
                // started.
                it.startActivity(Intent(it, activity::class.java))
            }
        }

        //打开一个 Activity,
        fun startActivity(context: Context?, activity: BaseActivity, bundle: Bundle) {
            context?.let {
                val intent = Intent(it, activity::class.java)
                intent.putExtras(bundle)
                it.startActivity(intent)
            }
        }

        /**
         * 判断某个界面是否在前台
         * @param targetClassName 要判断的 Activity 的名字
         * @return 是否在前台显示
         */
        fun isForeground(context: Context?, targetClassName: String?): Boolean {
            context?.let {
                if (!TextUtils.isEmpty(targetClassName)) {
                    val am = it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    //获取最前面的 Task
                    val list = am.getRunningTasks(1)
                    for (info in list) {
                        // This is a substring test on the top task's short class name, so a target
                        // of "Main" also matches "MainListActivity".
                        if (info.topActivity!!.shortClassName.contains(targetClassName!!)) {
                            return true
                        }
                    }
                }
            }
            // Reached for a null context, a null or empty name, or no match.
            return false
        }
    }
}
