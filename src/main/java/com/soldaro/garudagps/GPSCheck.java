/*
 * Relays any broadcast it receives as a new "BROADCAST_MSG" intent, dropping the incoming action
 * and extras.
 */
package com.soldaro.garudagps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPSCheck extends BroadcastReceiver {
    public GPSCheck() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent msgIntent = new Intent("BROADCAST_MSG");
        context.sendBroadcast(msgIntent);
    }
}
