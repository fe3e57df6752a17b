package android.car.hardware.lock;

import android.annotation.IntDef;
import android.annotation.NonNull;
import android.annotation.SystemApi;
import android.car.Car;
import android.car.CarManagerBase;
import android.car.CarNotConnectedException;
import android.car.hardware.CarPropertyConfig;
import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyManager;
import android.car.hardware.property.ICarProperty;
import android.os.IBinder;
import android.util.ArraySet;
import android.util.Log;

import com.android.internal.annotations.GuardedBy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Permits manipulation of lock properties
 *
 */
@SystemApi
public final class FordCarLockManager extends CarManagerBase {

    /**
     * Log tag for this manager's messages.
     */
    private static final String TAG = "FordCarLockManager";

    /**
     * Shared by every registered callback. Dispatch copies it under mLock, so callbacks run
     * without the lock held and may register or unregister from inside an event.
     */
    @GuardedBy("mLock")
    private final ArraySet<FordCarLockEventCallback> mCallbacks =
            new ArraySet<FordCarLockEventCallback>();
    /**
     * Guards mCallbacks and mListenerToBase. It is a separate monitor from the one the
     * synchronized methods take; registerCallback and unregisterCallback hold both, the instance
     * monitor first.
     */
    private final Object mLock = new Object();
    private final CarPropertyManager mCarPropertyMgr;

    /**
     * The one listener handed to the property manager for every id. It is created when the first
     * callback arrives and dropped when the last leaves, so a single unregisterCallback(listener)
     * call removes all of its subscriptions.
     */
    @GuardedBy("mLock")
    private CarPropertyEventListenerToBase mListenerToBase = null;

    /**
    * Lock property ids handled by this manager
    */
    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        ID_LOCK_PARK_LOCK_ON,
        ID_LOCK_AUTO_LOCK_ON,
        ID_LOCK_AUTO_UNLOCK_ON,
        ID_LOCK_MISLOCK_ON,
        ID_LOCK_SWITCH_INHIBIT_ON,
        ID_LOCK_INTELLIGENT_ACCESS_ON,
        ID_LOCK_AUDIBLE_FEEDBACK_ON,
        ID_LOCK_EXTERIOR_LIGHT_FEEDBACK_ON,
        ID_LOCK_REMOTE_UNLOCK_ON,
        ID_LOCK_RELOCK_ON,
        ID_LOCK_WALK_AWAY_LOCK_ON,
        ID_LOCK_WALK_AWAY_LOCK_FEEDBACK_ON,
        ID_LOCK_DOUBLE_LOCK_REMINDER_FEEDBACK_ON,
        ID_LOCK_INHIBIT,
        ID_KEYPAD_ASSOC_CONFIRM,
        ID_KEYPAD_CODE_DGT1,
        ID_KEYPAD_CODE_DGT2,
        ID_KEYPAD_CODE_DGT3,
        ID_KEYPAD_CODE_DGT4,
        ID_KEYPAD_CODE_DGT5,
        ID_KEYPAD_CODE_DGT6,
        ID_KEYPAD_ASSOC_RQ,
        ID_KEYPAD_KEYCODE_ACTL,
        ID_KEYPAD_ASSOC_RQ2,
        ID_IGN_PASSWORD_ACTV_ST,
        ID_IGN_PASSWORD_DSPLY_RQ,
        ID_IGN_PASSWORD_SETUP_RQ,
        ID_IGN_PASSWORD_LOCKOUT_ST,
        ID_PASSWORD_PCK_TQ_ST,
    })
    public @interface PropertyId{}

    /**
    * Lock property ids
    */
    public static final int ID_LOCK_PARK_LOCK_ON = 0x21401001;
    public static final int ID_LOCK_AUTO_LOCK_ON = 0x21401002;
    public static final int ID_LOCK_AUTO_UNLOCK_ON = 0x21401003;
    public static final int ID_LOCK_MISLOCK_ON = 0x21401004;
    public static final int ID_LOCK_SWITCH_INHIBIT_ON = 0x21401005;
    public static final int ID_LOCK_INTELLIGENT_ACCESS_ON = 0x21401006;
    public static final int ID_LOCK_AUDIBLE_FEEDBACK_ON = 0x21401007;
    public static final int ID_LOCK_EXTERIOR_LIGHT_FEEDBACK_ON = 0x21401008;
    public static final int ID_LOCK_REMOTE_UNLOCK_ON = 0x21401009;
    public static final int ID_LOCK_RELOCK_ON = 0x2140100a;
    public static final int ID_LOCK_WALK_AWAY_LOCK_ON = 0x2140100b;
    public static final int ID_LOCK_WALK_AWAY_LOCK_FEEDBACK_ON = 0x2140100c;
    public static final int ID_LOCK_DOUBLE_LOCK_REMINDER_FEEDBACK_ON = 0x2140100d;
    public static final int ID_LOCK_INHIBIT = 0x2140100e;
    public static final int ID_KEYPAD_ASSOC_CONFIRM = 0x2140100f;
    public static final int ID_KEYPAD_CODE_DGT1 = 0x21401010;
    public static final int ID_KEYPAD_CODE_DGT2 = 0x21401011;
    public static final int ID_KEYPAD_CODE_DGT3 = 0x21401012;
    public static final int ID_KEYPAD_CODE_DGT4 = 0x21401013;
    public static final int ID_KEYPAD_CODE_DGT5 = 0x21401014;
    public static final int ID_KEYPAD_CODE_DGT6 = 0x21401015;
    public static final int ID_KEYPAD_ASSOC_RQ = 0x21401016;
    public static final int ID_KEYPAD_KEYCODE_ACTL = 0x21401017;
    public static final int ID_KEYPAD_ASSOC_RQ2 = 0x21401018;
    public static final int ID_IGN_PASSWORD_ACTV_ST = 0x21401020;
    public static final int ID_IGN_PASSWORD_DSPLY_RQ = 0x21401021;
    public static final int ID_IGN_PASSWORD_SETUP_RQ = 0x21401022;
    public static final int ID_IGN_PASSWORD_LOCKOUT_ST = 0x21401023;
    public static final int ID_PASSWORD_PCK_TQ_ST = 0x21401024;

    /**
     * Lock ids used for subscribing by the single-argument registerCallback, for unsubscribing by
     * unregisterCallback, for the getPropertyList query and as the allow-list for the setters.
     * PropertyId has source retention and is only checked at compile time, so a new id must be
     * added here as well.
     */
    private final ArraySet<Integer> mLockPropertyIds = new ArraySet<Integer>(
            Arrays.asList(ID_LOCK_PARK_LOCK_ON,
                ID_LOCK_AUTO_LOCK_ON,
                ID_LOCK_AUTO_UNLOCK_ON,
                ID_LOCK_MISLOCK_ON,
                ID_LOCK_SWITCH_INHIBIT_ON,
                ID_LOCK_INTELLIGENT_ACCESS_ON,
                ID_LOCK_AUDIBLE_FEEDBACK_ON,
                ID_LOCK_EXTERIOR_LIGHT_FEEDBACK_ON,
                ID_LOCK_REMOTE_UNLOCK_ON,
                ID_LOCK_RELOCK_ON,
                ID_LOCK_WALK_AWAY_LOCK_ON,
                ID_LOCK_WALK_AWAY_LOCK_FEEDBACK_ON,
                ID_LOCK_DOUBLE_LOCK_REMINDER_FEEDBACK_ON,
                ID_LOCK_INHIBIT,
                ID_KEYPAD_ASSOC_CONFIRM,
                ID_KEYPAD_CODE_DGT1,
                ID_KEYPAD_CODE_DGT2,
                ID_KEYPAD_CODE_DGT3,
                ID_KEYPAD_CODE_DGT4,
                ID_KEYPAD_CODE_DGT5,
                ID_KEYPAD_CODE_DGT6,
                ID_KEYPAD_ASSOC_RQ,
                ID_KEYPAD_KEYCODE_ACTL,
                ID_KEYPAD_ASSOC_RQ2,
                ID_IGN_PASSWORD_ACTV_ST,
                ID_IGN_PASSWORD_DSPLY_RQ,
                ID_IGN_PASSWORD_SETUP_RQ,
                ID_IGN_PASSWORD_LOCKOUT_ST,
                ID_PASSWORD_PCK_TQ_ST));

    /**
    * Application registers FordCarLockEventCallback object to receive updates about
    * vehicle lock data changes.
    */
    public interface FordCarLockEventCallback {
        /**
        * Called when a lock property that this app subscribed to using
        * {@link FordCarLockManager#registerCallback(FordCarLockEventCallback)} has changed
        * its value.
        *
        * @param value
        */
        void onChangeEvent(CarPropertyValue value);

        /**
        * Called when an error is detected when retrieving the property
        *
        * @param propertyId    propertyId of vehicle lock property
        * @param zone          zone which has error
        */
        void onErrorEvent(int propertyId, int zone);
    }

    /**
     * Every callback receives every change, whatever ids it was registered with.
     */
    private void handleOnChangeEvent(CarPropertyValue value) {
        Collection<FordCarLockEventCallback> callbacks = null;
        synchronized (mLock) {
            callbacks = new ArraySet<FordCarLockEventCallback>(mCallbacks);
        }
        // A copy taken while no callbacks are registered is empty, and then nothing is dispatched.
        if (!callbacks.isEmpty()) {
            for (FordCarLockEventCallback l : callbacks) {
                l.onChangeEvent(value);
            }
        }
    }

    /**
     * Same copy-then-dispatch pattern as change events, so error callbacks also run without mLock
     * held.
     */
    private void handleOnErrorEvent(int propertyId, int zone) {
        Collection<FordCarLockEventCallback> listeners = null;
        synchronized (mLock) {
            listeners = new ArraySet<FordCarLockEventCallback>(mCallbacks);
        }
        if (!listeners.isEmpty()) {
            for (FordCarLockEventCallback l : listeners) {
                l.onErrorEvent(propertyId, zone);
            }
        }
    }

    /**
     * Get an instance for LockManager.
     *
     *@param car
     *@param service binder of the car property service
     */
    public FordCarLockManager(Car car, IBinder service) {
        super(car);
        // All reads, writes and subscriptions go through this manager's own CarPropertyManager,
        // built on the same binder.
        ICarProperty carPropertyService = ICarProperty.Stub.asInterface(service);
        mCarPropertyMgr = new CarPropertyManager(car, carPropertyService);
    }

    /**
     * Register {@link FordCarLockEventCallback} to get Lock property change events.
     *
     * @param callback  event callback
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public synchronized void registerCallback(
        @NonNull FordCarLockEventCallback callback)
        throws CarNotConnectedException {
        synchronized (mLock) {
            // The listener is rebuilt only while the set is empty. That is the case on the first
            // registration, after the last unregistration, and after onCarDisconnected cleared the
            // set.
            if (mCallbacks.isEmpty()) {
                mListenerToBase = new CarPropertyEventListenerToBase(this);
            }
            // All lock ids are subscribed again on every call, at the on-change rate.
            for (int propertyId : mLockPropertyIds) {
                // mCallbacks will be cleaned up even if car is unexpectedly disconnected. Therefore as
                // long as registerCallback is called again, car property can be registered again.
                mCarPropertyMgr.registerCallback(mListenerToBase, propertyId,
                        CarPropertyManager.SENSOR_RATE_ONCHANGE);
            }
            // The callback is added only after every subscription succeeded. If one throws, the
            // set stays unchanged, and an empty set makes the next call build a fresh listener.
            mCallbacks.add(callback);
        }
    }
    /**
    * Register {@link FordCarLockEventCallback} to get properties change events.
    *
    * @param callback   event callback
    * @param properties properties needs to be registered.
    * @throws CarNotConnectedException if the connection to the car service has been lost.
    * @hide
    */
    public synchronized void registerCallback(@NonNull FordCarLockEventCallback callback,
            @NonNull List<Integer> properties) throws CarNotConnectedException {
        // A null callback or a null or empty list is logged, and nothing is subscribed or added.
        if (callback == null) {
            Log.i(TAG, "registerCallback: callback is null");
            return;
        }
        if (properties == null || properties.size() == 0) {
            Log.i(TAG, "registerCallback: properties is null");
            return;
        }
        // These ids are not checked against mLockPropertyIds. Their events still reach every
        // registered callback, not just this one.
        synchronized (mLock) {
            if (mCallbacks.isEmpty()) {
                mListenerToBase = new CarPropertyEventListenerToBase(this);
            }
            for (int propertyId : properties) {
                // mCallbacks will be cleaned up even if car is unexpectedly disconnected. Therefore
                // as long as registerCallback is called again, car property can be registered again.
                mCarPropertyMgr.registerCallback(mListenerToBase, propertyId,
                        CarPropertyManager.SENSOR_RATE_ONCHANGE);
            }
            mCallbacks.add(callback);
        }
        return;
    }

    /**
    * Unregister {@link FordCarLockEventCallback} to stop getting events about lock data change.
    *
    * @param callback  event callback
    * @throws CarNotConnectedException if the connection to the car service has been lost.
    */
    public synchronized void unregisterCallback(
        @NonNull FordCarLockEventCallback callback)
        throws CarNotConnectedException {
        synchronized (mLock) {
            // Removing a callback that was never added leaves the set unchanged.
            mCallbacks.remove(callback);
            // The listener is shared, so its subscriptions stay while any callback is left. When
            // the last callback is gone, the whole listener is unregistered. This also covers ids
            // subscribed through the list overload. Dropping the listener makes the next
            // registration create a new one, and a later call finds none to unregister.
            if (mCallbacks.isEmpty() && mListenerToBase != null) {
                for (int propertyId : mLockPropertyIds) {
                    mCarPropertyMgr.unregisterCallback(mListenerToBase, propertyId);
                }
                mCarPropertyMgr.unregisterCallback(mListenerToBase);
                mListenerToBase = null;
            }
        }
    }

    /**
    * @return list of properties for all {@link PropertyId}
    * @throws CarNotConnectedException if the connection to the car service has been lost.
    */
    public List<CarPropertyConfig> getPropertyList() throws CarNotConnectedException {
        // Only the lock ids are queried.
        return mCarPropertyMgr.getPropertyList(mLockPropertyIds);
    }

    /**
     * Some properties are associated with multiple zones like lock is with multiple doors.
     *
     *@param propertyId {@link PropertyId}
     *@param area   area id of the property
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public boolean getBooleanProperty(@PropertyId int propertyId, int area)
        throws CarNotConnectedException {
        // Unlike the setters, the getters forward any id without checking mLockPropertyIds.
        return mCarPropertyMgr.getBooleanProperty(propertyId, area);
    }

    /**
     * Some properties are associated with multiple zones like lock is with multiple doors.
     *
     *@param propertyId {@link PropertyId}
     *@param area   area id of the property
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public float getFloatProperty(@PropertyId int propertyId, int area)
        throws CarNotConnectedException {
        return mCarPropertyMgr.getFloatProperty(propertyId, area);
    }

    /**
     * Some properties are associated with multiple zones like lock is with multiple doors.
     *
     *@param propertyId {@link PropertyId}
     *@param area  area id of the property
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public int getIntProperty(@PropertyId int propertyId, int area) throws CarNotConnectedException {
        return mCarPropertyMgr.getIntProperty(propertyId, area);
    }

    /**
     * Some properties are associated with multiple zones like lock is with multiple doors.
     * Ids outside this manager's lock properties are ignored.
     *
     *@param propertyId {@link PropertyId}
     *@param area   area id of the property
     * @param val  boolean value to set
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public void setBooleanProperty(@PropertyId int propertyId, int area, boolean val)
        throws CarNotConnectedException {
        // An id outside the set returns normally, with no exception and no log.
        if (mLockPropertyIds.contains(propertyId)) {
            mCarPropertyMgr.setBooleanProperty(propertyId, area, val);
        }
    }

    /**
     * Some properties are associated with multiple zones like lock is with multiple doors.
     * Ids outside this manager's lock properties are ignored.
     *
     *@param propertyId {@link PropertyId}
     *@param area  area id of the property
     * @param val  float value to set
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public void setFloatProperty(@PropertyId int propertyId, int area, float val)
        throws CarNotConnectedException {
        if (mLockPropertyIds.contains(propertyId)) {
            mCarPropertyMgr.setFloatProperty(propertyId, area, val);
        }
    }

    /**
     * Some properties are associated with multiple zones like lock is with multiple doors.
     * Ids outside this manager's lock properties are ignored.
     *
     *@param propertyId {@link PropertyId}
     *@param area area id of the property
     * @param val  integer value to set
     * @throws CarNotConnectedException if the connection to the car service has been lost.
     */
    public void setIntProperty(@PropertyId int propertyId, int area, int val)
        throws CarNotConnectedException {
        if (mLockPropertyIds.contains(propertyId))
            mCarPropertyMgr.setIntProperty(propertyId, area, val);
    }


    /**
     * Clears the callbacks but keeps mListenerToBase. Because the set is now empty, the next
     * registerCallback creates a new listener and subscribes every id again.
     */
    @Override
    public void onCarDisconnected() {
        synchronized (mLock) {
            mCallbacks.clear();
        }
        mCarPropertyMgr.onCarDisconnected();
    }

    /** CarPropertyEventCallback to wrap FordCarLockEventCallback */
    private static class CarPropertyEventListenerToBase
            implements CarPropertyManager.CarPropertyEventCallback {
        /**
         * The property manager holds this listener. A weak reference keeps it from pinning the
         * manager, and events that arrive after the manager is collected are dropped.
         */
        private final WeakReference<FordCarLockManager> mManager;

        public CarPropertyEventListenerToBase(FordCarLockManager manager) {
            mManager = new WeakReference<FordCarLockManager>(manager);
        }

        @Override
        public void onChangeEvent(CarPropertyValue value) {
            FordCarLockManager manager = mManager.get();
            if (manager != null) {
                manager.handleOnChangeEvent(value);
            }
        }

        @Override
        public void onErrorEvent(int propertyId, int zone) {
            FordCarLockManager manager = mManager.get();
            if (manager != null) {
                manager.handleOnErrorEvent(propertyId, zone);
            }
        }
    }
}
