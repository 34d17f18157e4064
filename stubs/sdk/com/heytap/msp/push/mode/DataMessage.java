/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. */
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
