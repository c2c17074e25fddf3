/*
 * Checks strings against phone-number and e-mail patterns, returning false for empty input.
 */
package com.bellatro.tcrm.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordUtils {
    /**
     * 是否为手机号码
     *
     * @param _numberStr
     * @return
     */
    public static boolean isMobile(String _numberStr) {
        if (StringUtils.isEmpty(_numberStr)){
            return false;
        }
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // Accepts an optional "+86" with optional whitespace, then an optional leading 0, then
        // exactly 11 digits.
        p = Pattern.compile("^(\\+86(\\s)?)?0?\\d{11}$"); // 验证手机号
        m = p.matcher(_numberStr);
        b = m.matches();
        return b;
    }
    public static boolean isEmail(String email) {
        if (StringUtils.isEmpty(email))
            return false;
        return Pattern.matches("^[\\w_-]+([\\.\\w_-]*[\\w_-]+)?@[\\w-]+(\\.[\\w-]+)?(\\.[a-zA-Z]+)+$", email);
    }
}
