package com.renmebex.verify.internal.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Placeholder service; binding is not supported.
 */
public class MyFirebaseMessagingService extends Service {
    /**
     * Returning null refuses every bind. Nothing else is overridden, so the service does no work
     * of its own.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
