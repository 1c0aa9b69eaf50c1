/*
 * Process-wide handler for uncaught exceptions. initCrashHandler must be called once with a
 * context; it stores the previous default handler and installs this one. On a crash, the handler
 * builds a report from app version, device details and the stack trace with every cause. When
 * external storage is mounted, it writes the report to a timestamped file under a package-named
 * folder. It then finishes all tracked activities, starts CrashInfoActivity in a new task and
 * kills the process.
 */
package com.lorvatix.business.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.selvivex.library.manager.ActivityStackManager;
import com.lorvatix.business.module.CrashInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler; // 系统默认的UncaughtException处理类

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void initCrashHandler(Context context) {
        mContext = context;
        // Saved before this handler replaces it, so uncaughtException can still delegate to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // handleException returns false only for a null throwable, so only that case reaches the
        // previous handler. Every other crash, and a null throwable with no previous handler,
        // takes the else branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);// 如果用户没有处理，则让系统默认的异常处理器来处理
        } else {
            ActivityStackManager.getAppManager().finishAllActivity();

            Intent intent = new Intent(mContext, CrashInfoActivity.class);
            // mContext may not be an activity, so the new-task flag is needed to start an activity
            // from it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

            // Ends this process after the start request for CrashInfoActivity has been handed to
            // the system.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
// 获取并写入错误日志
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        // printStackTrace already includes "Caused by" sections, so this loop adds each cause's
        // trace again in full.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before toString reads the text.
        printWriter.close();
        String result = info.toString();
        try {
            info.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {// 获得应用信息
            StringBuffer buffer = new StringBuffer();
            // A missing package throws NameNotFoundException; the catch below then skips the file,
            // and the method still returns true.
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                buffer.append("应用版本：" + packageInfo.versionName + "\n");
                buffer.append("应用版本号：" + packageInfo.versionCode + "\n");
                buffer.append("品牌：" + Build.MANUFACTURER + "\n");
                buffer.append("机型：" + Build.MODEL + "\n");
                buffer.append("Android 版本：" + Build.VERSION.RELEASE + "\n");
                buffer.append("系统版本：" + Build.DISPLAY + "\n");
                // The millisecond timestamp names the file, so crashes in different milliseconds
                // get separate files.
                long timestamp = System.currentTimeMillis();
                String crashTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                buffer.append("报错时间：" + crashTime + "\n");
                buffer.append("异常信息：\n" + result);

                String fileName = "crash_" + timestamp + ".log";
                // Without mounted external storage, the report is built but never written.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory() + File.separator + mContext.getPackageName() + File.separator + "Crash";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(path, fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file.getPath());
                    // String.getBytes uses the platform default charset.
                    fos.write(buffer.toString().getBytes());
                    fos.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when the report could not be written, so uncaughtException still
        // closes activities and kills the process.
        return true;
    }
}
