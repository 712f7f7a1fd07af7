// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): no QQ client or login here; it signs
// nobody in. Only the members this project calls.
package com.tencent.tauth;

/** Stand-in: an error code, message and detail. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
