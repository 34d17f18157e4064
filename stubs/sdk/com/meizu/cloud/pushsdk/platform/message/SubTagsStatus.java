/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
    public SubTagsStatus(String code, String message) {
        super(code, message);
    }
}
