/*
 * Maps an SDK error code to its message; unknown codes keep their number.
 */
package com.ap.android.trunk.sdk.core.others;

public class ErrorCodes {

    public static String getErrorMsg(int code) {
        switch (code) {
            case 59993:
                return "activity is null.";
            default:
                return "unknown error: " + code;
        }
    }
}
