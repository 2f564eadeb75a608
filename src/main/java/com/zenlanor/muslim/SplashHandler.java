/*
 * Runs the splash-screen sequence through handler messages and reaches the activity only through a
 * weak reference, so pending delayed messages do not keep it reachable.
 */
package com.zenlanor.muslim;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class SplashHandler extends Handler {
    
    private WeakReference<Activity> activityRef = null;
    
    public SplashHandler(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        
        // The held activity must be a SplashActivity, or this cast throws; once it has been
        // collected, every message is dropped.
        SplashActivity activity = (SplashActivity)activityRef.get();
        if (activity == null) {
            return;
        }
        
        switch (msg.what) {
        case 1:
            activity.showDefaultSplash();
            // Message 1 shows the default splash, then after one second message 2 opens MainActivity and
            // closes the splash.
            sendEmptyMessageDelayed(2, 1000);
            break;
        case 2:
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
            break;
        default:
            break;
        }
    }
    
}
