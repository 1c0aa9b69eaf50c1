package com.lorvatix.business.module

import android.content.Intent
import android.os.Environment
import android.widget.Button
import android.widget.TextView

import com.lorvatix.business.R
import com.lorvatix.business.base.BaseDefaultActivity

import java.io.File

/**
 * 崩溃信息页：CrashHandler 在应用崩溃后打开它（不带参数）。显示 CrashHandler 写下的最近一份崩溃日志，
 * 可重新启动应用或关闭。
 */
class CrashInfoActivity : BaseDefaultActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_crash_info

    override fun isRegisterEventBus(): Boolean = false

    override fun initViews() {
        findViewById<TextView>(R.id.tvCrashInfo).text = readLatestCrashLog() ?: "未找到崩溃日志"
        findViewById<Button>(R.id.btnRestart).setOnClickListener {
            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            finish()
        }
    }

    override fun getData() {
    }

    /**
     * CrashHandler writes crash_<time>.log into <external storage>/<package>/Crash when storage
     * is mounted; the newest one is the crash that opened this page.
     */
    private fun readLatestCrashLog(): String? {
        return try {
            val dir = File(Environment.getExternalStorageDirectory(), packageName + File.separator + "Crash")
            dir.listFiles { file -> file.name.startsWith("crash_") && file.name.endsWith(".log") }
                ?.maxByOrNull { it.lastModified() }
                ?.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
