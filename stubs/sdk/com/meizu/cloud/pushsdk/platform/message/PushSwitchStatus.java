/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. A status holds the SDK's code and message. */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    private final String code;
    private final String message;

    public PushSwitchStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{code=" + code + ", message=" + message + "}";
    }
}
