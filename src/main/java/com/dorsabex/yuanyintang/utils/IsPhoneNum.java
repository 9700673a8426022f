package com.dorsabex.yuanyintang.utils;

/**
 * Checks the phone numbers and e-mail addresses typed on the account screens.
 */
public class IsPhoneNum {

    /**
     * 11位大陆手机号，以1开头
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }
}
