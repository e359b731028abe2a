/*
 * The constructor starts the bind and waits up to TIMEOUT_MS for onServiceConnected, which sets
 * mBound and releases the latch, so isBound tells whether the connection came in time.
 * unbindAndWaitToStop drops the bind, then checks the running services for this component every
 * POLL_MS until it is gone or the timeout passes.
 */
package com.elterel.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds a local service and blocks until it is connected. Both the constructor and
 * unbindAndWaitToStop block, so they must not run on the main thread, which delivers the
 * connection.
 */
public class ServiceConnector {
    /**
     * Neither wait reports a timeout, so callers check isBound to learn whether the connection
     * arrived.
     */
    private static final long TIMEOUT_MS = 10000;
    private static final long POLL_MS = 50;

    private final Context mContext;
    private final ComponentName mComponent;
    private final CountDownLatch mConnected = new CountDownLatch(1);
    /**
     * The main thread writes this in the callback while the waiting thread reads it, hence
     * volatile.
     */
    private volatile boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBound = true;
            mConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public ServiceConnector(Context context, Class<? extends Service> serviceClass) {
        mContext = context;
        mComponent = new ComponentName(context, serviceClass);
        // When bindService returns false no callback follows, so the wait is skipped and mBound
        // stays false.
        if (context.bindService(new Intent(context, serviceClass), mConnection, Context.BIND_AUTO_CREATE)) {
            try {
                mConnected.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the constructor then returns,
                // possibly still unbound.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isBound() {
        return mBound;
    }

    /**
     * Unbinds and waits until the service no longer runs, i.e. its onDestroy has finished.
     */
    public void unbindAndWaitToStop() {
        mContext.unbindService(mConnection);
        mBound = false;
        final long deadline = SystemClock.uptimeMillis() + TIMEOUT_MS;
        while (isServiceRunning() && SystemClock.uptimeMillis() < deadline) {
            SystemClock.sleep(POLL_MS);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isServiceRunning() {
        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (mComponent.equals(info.service)) {
                return true;
            }
        }
        return false;
    }
}
