/* Stand-in for the vendor push SDK (not served by any registry): the members the app calls, keeping values and sending nothing. The SDK calls these callbacks; a run plays its part by calling them. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
