/*
 * Stores and reads single typed values in one private preferences file. The SharedPreferences
 * method is chosen from the runtime type of the value or default. Both methods switch on the
 * class's simple name, so only String, Integer, Boolean, Float and Long are handled; any other
 * type reaches the default String branch and throws ClassCastException there.
 */
package com.hyphenate.easeui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存的工具类，不能保存数组和List等的引用类型，只能通过转化为String保存
 */

public class SharedPreferencesUtils {
    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_date";


    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */
    public static void setParam(Context context, String key, Object object) {
        // A null object throws NullPointerException here, before anything is written.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        switch (type) {
            case "String":
                editor.putString(key, (String) object);
                break;
            case "Integer":
                editor.putInt(key, (Integer) object);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) object);
                break;
            case "Float":
                editor.putFloat(key, (Float) object);
                break;
            case "Long":
                editor.putLong(key, (Long) object);
                break;

            default:
                editor.putString(key, (String) object);
                break;
        }
        // apply writes to disk asynchronously, but the new value is visible to getParam at once.
        editor.apply();
    }


    /**
     * 获取保存的数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // The default's type picks the getter, so it must match the stored type; reading a key
        // saved as Integer with a String default makes getString throw ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                context.MODE_PRIVATE);

        switch (type) {
            case "String":
                return sp.getString(key, (String) defaultObject);
            case "Integer":
                return sp.getInt(key, (Integer) defaultObject);
            case "Boolean":
                return sp.getBoolean(key, (Boolean) defaultObject);
            case "Float":
                return sp.getFloat(key, (Float) defaultObject);
            case "Long":
                return sp.getLong(key, (Long) defaultObject);
            default:
                return sp.getString(key, (String) defaultObject);
        }
    }


}
