/*
 * Callback contract that reports an outcome as success, cancellation, or failure with a code and
 * message.
 */
package com.welrovio;

public interface IResultCommon {
    void onSuccess();
    void onCancel();
    void onFailed(int code, String message);
}
