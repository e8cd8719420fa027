package cn.alvitec.chineseas.utils;

import java.util.regex.Pattern;

import cn.alvitec.chineseas.ChineseAsApp;

public class CommonUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * A string resource in the app's current language.
     */
    public static String getString(int resId) {
        return ChineseAsApp.getContext().getString(resId);
    }

    /**
     * Whether the text is one e-mail address such as a.b@mail.example; null or empty is not.
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }
}
