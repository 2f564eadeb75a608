/*
 * Receives broadcasts and ignores them, since onReceive does nothing.
 */
package com.zenlanor.muslim.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
