/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served by a
 * registry): the result listener of a QQ request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
