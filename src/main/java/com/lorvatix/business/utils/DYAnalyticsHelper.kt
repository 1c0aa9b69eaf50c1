package com.lorvatix.business.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * The device identifiers that logins send: the Android id, the IMEI where the system still gives
 * it, and the OAID. An identifier the device does not give is "".
 */
object DYAnalyticsHelper {

    @JvmStatic
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    /** The OAID comes from the phone maker's identifier service, which this build has none of. */
    @JvmStatic
    fun getOaid(context: Context): String = ""
}
