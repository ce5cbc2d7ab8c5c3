/*
 * Cuts the length of ".info" off the end: "Fan.FPGA.info" gives "Fan.FPGA". The suffix itself is
 * not checked.
 */
package com.gv.card.service.commons.key;

public class KeyUtils {

    public static String getKeyFromInfo(String info) {
        return info.substring(0, info.length() - Key.INFO_SUFFIX.length());
    }
}
