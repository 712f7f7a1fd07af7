// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): no QQ client or login here; it signs
// nobody in. Only the members this project calls.
package com.tencent.tauth;

/** Stand-in: result of a QQ share or login. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
