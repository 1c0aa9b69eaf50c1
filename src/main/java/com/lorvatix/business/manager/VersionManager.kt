/*
 * Checks the server for a newer app version, offers an update dialog, then downloads and installs
 * the new APK. checkUpdate compares the server's version with the installed version code and may
 * call showUpdateDialog. The dialog's positive button asks for storage permissions, then starts
 * DownloadApplicationTask. While the task downloads through FileDownLoader, progress messages go
 * to updateHandler, which updates the one shared downloadProgressDialog on the singleton. On
 * success the dialog is closed and the file is installed.
 */
package com.lorvatix.business.manager

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.os.Message
import com.blankj.utilcode.util.AppUtils
import com.selvivex.library.utils.ToastUtils
import com.selvivex.library.widget.CommonDialog
import com.lorvatix.business.data.interceptError
import com.lorvatix.business.data.repository.VersionRepository
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.VersionProtocol
import com.lorvatix.business.utils.FileDownLoader
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.File

class VersionManager private constructor() {

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()


        @Volatile
        private var instance: VersionManager? = null

        fun getDefault(): VersionManager? {
            if (instance == null) {
                synchronized(VersionManager::class.java) {
                    if (instance == null) {
                        instance =
                            VersionManager()
                    }
                }
            }
            return instance
        }
    }

    private var downloadProgressDialog: ProgressDialog? = null
    /**
     * Handler() binds to the looper of the thread that builds the singleton, so the first
     * getDefault call must run on a thread with a Looper. Messages sent from the background
     * download are then handled on that thread, where the dialog is touched.
     */
    private val updateHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                FileDownLoader.DOWN_FILE_ERROR, FileDownLoader.CLOSE_PROGRESSDIALOG -> closeDownLoadProgress()
                FileDownLoader.UPDATE_DOWNLOAD_PROGRESS -> {
                    // Skips the percentage when the total is 0, avoiding a division by zero. The
                    // Long multiply avoids Int overflow: 30000000 * 100 exceeds Int.MAX_VALUE. For
                    // example, arg1 512000 and arg2 2048000 give 25.
                    if (msg.arg2 != 0) {
                        downloadProgressDialog?.progress = (msg.arg1 * 100L / msg.arg2).toInt()
                    }
                    val downKb = msg.arg1
                    val totalKb = msg.arg2
                    // Both counts are divided by 1024 for the label, so 2048000 is shown as 2000.
                    downloadProgressDialog?.setMessage(
                        "下载中...\t" + downKb / 1024 + "Kb / " + totalKb / 1024 + "Kb"
                    )
                    // This dismisses the dialog but leaves the field set; closeDownLoadProgress
                    // clears it later.
                    if (downKb == totalKb) {//下载完毕后，话题框自动消失
                        downloadProgressDialog?.dismiss()
                    }
                }
                FileDownLoader.START_DOWNLOAD -> {
                    downloadProgressDialog?.progress = 0
                    downloadProgressDialog?.setMessage(
                        "下载中...\t" + msg.arg1 / 1024 + "Kb / " + msg.arg2 / 1024 + "Kb"
                    )
                }
            }
        }
    }

    fun checkUpdate(context: Activity, isCheckByHand: Boolean) {
        VersionRepository.getDefault()?.update()?.subscribe(Consumer

        { response: BaseProtocol<VersionProtocol> ->
            val versionCode = AppUtils.getAppVersionCode()
            // A version of 0 or less, or one not above the installed code, means no update. With
            // installed 10 and server 12, the dialog is shown. With minVersion 11, installed 10 is
            // below it, so showKillBtn is false and the update is enforced, as it also is when
            // enforceStatus is 1.
            if (response.data.version > 0 && response.data.version > versionCode) {
                val showKillBtn =
                    !(1 == response.data.enforceStatus || versionCode < response.data.minVersion)
                showUpdateDialog(
                    context, response.data.versionDesc, response.data.downloadLinks,
                    !showKillBtn
                )
            } else if (isCheckByHand) {
                // Only a manual check reports that the app is current, while failures always show
                // a toast.
                ToastUtils.showLongToast(context, "当前已是最新版本")
            }
        },
            Consumer<Throwable> { throwable -> ToastUtils.showShortToast(context, interceptError(throwable, context)) })
    }

    private fun showUpdateDialog(context: Context, des: String, downLoadUrl: String, enforce: Boolean) {
        // The description turns each literal backslash-n sequence into a real line break.
        CommonDialog.showDialog(
            context, "发现新版本", des.replace("\\n", "\n"), "暂不更新", "立即更新",
            object : CommonDialog.OnDialogClickListener {
                override fun onClickPositiveButton() {
                    // The cast needs the context to be an Activity, which holds when the dialog
                    // comes from checkUpdate.
                    RxPermissions(context as Activity)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(Consumer<Boolean> { granted: Boolean ->
                            if (granted) {
                                // A fresh task is created on every click, because an AsyncTask
                                // instance can be executed only once.
                                DownloadApplicationTask(context).execute(downLoadUrl)
                            } else {
                                ToastUtils.showShortToast(context, "请打开文件读取权限")
                            }
                        },
                            Consumer { throwable: Throwable? -> ToastUtils.showShortToast(context, "请打开文件读取权限") })
                }

                override fun onClickNegativeButton() {}
            },
            !enforce, enforce)
    }

    /**
     * Clearing the field makes the next showDownLoadProgress build a new dialog for the new
     * context. Any exception from dismiss is ignored.
     */
    private fun closeDownLoadProgress() {
        try {
            downloadProgressDialog?.dismiss()
            downloadProgressDialog = null
        } catch (e: Exception) {
        }
    }

    private fun showDownLoadProgress(context: Context?) {
        try {
            // An existing dialog is reused, and it is set up and shown only when it is not already
            // visible.
            if (downloadProgressDialog == null) {
                downloadProgressDialog =
                    ProgressDialog(context)
            }
            if (downloadProgressDialog != null && !downloadProgressDialog!!.isShowing) {
                downloadProgressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                downloadProgressDialog!!.setMessage("下载中...")
                downloadProgressDialog!!.progress = 0
                downloadProgressDialog!!.max = 100
                downloadProgressDialog!!.isIndeterminate = false
                downloadProgressDialog!!.setCancelable(false)
                downloadProgressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    inner class DownloadApplicationTask(var context: Context) :
        AsyncTask<String?, Void?, Int?>() {
        override fun onPreExecute() {
            showDownLoadProgress(context)
            super.onPreExecute()
        }

        /**
         * Runs off the main thread and returns FileDownLoader's status code, which onPostExecute
         * then checks.
         */
        override fun doInBackground(vararg params: String?): Int {
            return FileDownLoader.downloadFile(updateHandler, params[0])
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
            // Any result other than the error or success codes leaves the dialog and the UI
            // untouched.
            if (result == FileDownLoader.DOWN_FILE_ERROR) {
                ToastUtils.showShortToast(context, "文件下载失败")
                closeDownLoadProgress()
            } else if (result == FileDownLoader.DOWN_FILE_SUCCESS) {
                closeDownLoadProgress()
                // Installation expects the APK at a fixed name under the external storage download
                // folder.
                com.lorvatix.business.utils.AppUtils.installApk(
                    context as Activity, File(
                        Environment.getExternalStorageDirectory()
                            .toString() + "/download", "LorvaTix_b.apk"
                    )
                )
            }
        }

    }

}
