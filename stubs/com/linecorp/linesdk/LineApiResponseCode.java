// Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode (LINE login is not served here):
// how a login ended.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
