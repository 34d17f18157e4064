/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. A status holds the SDK's code and message. */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
    private final String code;
    private final String message;

    public UnRegisterStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "UnRegisterStatus{code=" + code + ", message=" + message + "}";
    }
}
