/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. A status holds the SDK's code and message. */
package com.meizu.cloud.pushsdk.platform.message;

public abstract class BasicPushStatus {
    private final String code;
    private final String message;

    protected BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
