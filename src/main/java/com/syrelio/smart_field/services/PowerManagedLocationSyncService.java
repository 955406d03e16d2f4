/*
 * Keeps the CPU awake from the moment a sync is requested until the service starts.
 * requestSyncStart takes a hold on a shared, reference-counted partial wake lock and starts the
 * service, and onStartCommand releases one hold.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;

public class  PowerManagedLocationSyncService extends Service
{
    private static final String LOCK_NAME_STATIC = "com.syrelio.smart_field.services.PowerManagedLocationSyncService";
    private static volatile PowerManager.WakeLock lockStatic = null;

    /**
     * Built once from the application context; synchronized so concurrent first calls create a
     * single lock.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // With reference counting, two requests before a start need two releases, and each
            // onStartCommand gives back one.
            lockStatic.setReferenceCounted(true);
        }
        return(lockStatic);
    }

    private final IBinder mBinder = new Binder()
    {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static void requestSyncStart(Context context) {
        PowerManager.WakeLock lock = getLock(context);
        lock.acquire();
        context.startService(new Intent(context, PowerManagedLocationSyncService.class));
    }

    @Override
    public int onStartCommand(Intent inte, int flags, int startldd) {
        PowerManager.WakeLock lock = getLock(this);
        if (lock.isHeld()) {
            lock.release();
        }
        return START_REDELIVER_INTENT;
    }
}
