/* Stand-in for LINE Login's response codes (see auth.LineLoginApi). */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
