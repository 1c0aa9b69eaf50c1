/*
 * Builds an input filter that rejects typed or pasted text containing anything other than letters,
 * digits, underscores and common CJK ideographs, and shows a toast when it rejects.
 */
package com.lorvatix.business.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.selvivex.library.utils.ToastUtils;

import java.util.regex.Pattern;

public class FilterUtils {
    public static InputFilter getFilter(Context context) {
        return new InputFilter() {
            // The negated class matches any one character outside ASCII letters, digits,
            // underscore and U+4E00 to U+9FA5.
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is judged at once: pasting "ab#c" is refused entirely
                // rather than trimmed to "abc"; returning null keeps the input unchanged.
                if (!pattern.matcher(source).find()) {
                    return null;
                }
                ToastUtils.showShortToast(context, "输入内容不能含有特殊字符");
                return "";
            }
        };
    }
}
