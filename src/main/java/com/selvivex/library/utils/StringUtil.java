package com.selvivex.library.utils;

import android.text.TextUtils;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Text checks and masks for phones, ID numbers, names and passwords.
 */
public class StringUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** The view's text, trimmed; never null. */
    public static String getTxtString(TextView view) {
        return view == null || view.getText() == null ? "" : view.getText().toString().trim();
    }

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isMobilePhone(CharSequence phone) {
        return phone != null && MOBILE.matcher(phone.toString().trim()).matches();
    }

    /** Only letters and digits. */
    public static boolean checkisLN(String text) {
        return text != null && text.matches("[a-zA-Z0-9]+");
    }

    /** At least one letter and at least one digit. */
    public static boolean checkBothHave(String text) {
        return text != null && text.matches(".*[a-zA-Z].*") && text.matches(".*\\d.*");
    }

    /** 13812345678 -> 138****5678. */
    public static String formatMobileNumber(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** An ID number with all but its first and last four characters masked. */
    public static String formatIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder masked = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(idCard.substring(idCard.length() - 4)).toString();
    }

    /** A name with all but its first character masked: 张三丰 -> 张**. */
    public static String nameFormat(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder masked = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }
}
