/*
 * Manages one multi-display service reached through the IFordCarMultiDisplay binder, both sending
 * data to it and passing its events on to app callbacks. registerAudio obtains a device id from
 * the service and keys the caller's callback by that id in mCallbacks, which is guarded by mLock.
 * Phone-as-a-key callbacks live in a separate set that is guarded by the instance monitor instead.
 * The constructor registers one binder stub, and the service's calls on it are routed to
 * handleOnChangeEvent or handleOnPhoneAsAKeyEvent. sendEvent filters ids, builds a JSON payload or
 * takes a string from the Bundle, and writes it as a string property. Every RemoteException from
 * the service surfaces as CarNotConnectedException.
 */
package android.car.hardware.multidisplay;

import android.annotation.IntDef;
import android.annotation.SystemApi;
import android.car.Car;
import android.car.CarManagerBase;
import android.car.CarNotConnectedException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArraySet;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.annotations.GuardedBy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

@SystemApi
public final class FordCarMultiDisplayManager extends CarManagerBase {
    /**
     * Controls only the debug logs for rejected parameters in registerAudio and the phone-as-a-key
     * register and unregister methods.
     */
    private static final boolean DBG = true;
    private static final String TAG = "MultiDisplay";
    /**
     * The constructor compares an IllegalStateException's message with this text to decide whether
     * to report it as CarNotConnectedException.
     */
    private static final String CAR_NOT_CONNECTED_EXCEPTION_MSG = "CarNotConnected";

    /**
     * Keyed by the nonzero device id that the service returns from registerAudio. A second
     * registration that yields the same id replaces the earlier callback.
     */
    @GuardedBy("mLock")
    private final SparseArray<FordCarMultiDisplayEventCallback>
        mCallbacks = new SparseArray<FordCarMultiDisplayEventCallback>();
    /** Guards mCallbacks, which the app's threads and binder threads both reach. */
    private final Object mLock = new Object();

    /**
     * Guarded by the instance monitor, not mLock: the synchronized register and unregister methods
     * and the synchronized (this) block in handleOnPhoneAsAKeyEvent share that monitor.
     */
    private final ArraySet<FordCarMultiDisplayPhoneAsAKeyCallback> mPhoneAsAKeyCallbacks =
        new ArraySet<FordCarMultiDisplayPhoneAsAKeyCallback>();
    private final IFordCarMultiDisplay mService;


    /**
     * Numeric values written into outgoing JSON. sendEvent uses INFORMATION2_SIGNAL_ID,
     * INFORMATION_UTILIZATION and the two icon values, which serve as defaults.
     */
    private static class Constants {
        public static final int INFORMATION_SIGNAL_ID = 0x79;
        public static final int INFORMATION2_SIGNAL_ID = 0xb3;
        public static final int INFORMATION_UTILIZATION = 0x17;
        public static final int META_DATA_ICON_1 = 0x1;
        public static final int META_DATA_ICON_2 = 0x2;
        public static final int MEDIA_SIGNAL_ID = 0xa9;
        public static final int RSP_SIGNAL_ID = 0x5f;
        public static final int MEDIA_UTILIZATION = 0x91;
        public static final int BACKUP_IGNITION_RQ = 0xB9;

        Constants() {}
    }

    /**
     * Each string is both the Bundle key sendEvent reads and the JSON field it writes, except
     * DEVICE_ID, which is only read from the Bundle to find the registered device.
     */
    public static class Key {
        public static final String SIGNAL_ID = "SignalID";
        public static final String CES = "CES";
        public static final String CHARACTER_CODING = "CharacterCoding";
        public static final String DATA_UPDATE = "DataUpdate";
        public static final String DEVICE_ID = "DeviceId";
        public static final String NON_METADATA_SRC = "NonMetadataSrc";
        public static final String METADATA_ICON_1 = "MetadataIcon_1";
        public static final String METADATA_ICON_2 = "MetadataIcon_2";
        public static final String METADATA1 = "Metadata1";
        public static final String METADATA2 = "Metadata2";
        public static final String SOURCE_INFORMATION = "SourceInformation";
        public static final String UTILIZATION = "Utilization";

        public static final String LIST_SIZE = "ListSize";
        public static final String PRESET_BANK = "PresetBank";
        public static final String PRESET_INFO = "PresetInfo";

        public static final String MEDIA_PLAYER_FEATURE = "MediaPlayerFeature";
        public static final String INTERFACE_UTILIZATION = "InterfaceUtilization";

        public static final String LIST_SERVER_GENERIC_MEDIA = "ListServerGenericMedia";
        public static final String TRACK_NUMBER = "TrackNumber";
        public static final String NUMBER_OF_TRACKS_ST = "NumberOfTracksSt";
        public static final String TOTAL_PLAYTIME_ST = "TotalPlaytimeSt";
        public static final String TRACK_PLAYTIME_ST = "TrackPlaytimeSt";

        Key() {}
    }

    /**
     * Integer source types for registerAudio's sourceType argument. That method passes the value
     * to the service as given.
     */
    public static class SourceTypes {
        /**
        * Source type
        */
        public static final int USB = 5;
        /** @hide */
        public static final int WIFI = 9;
        /** @hide */
        public static final int BLUETOOTH_AUDIO = 10;
        /** @hide */
        public static final int CLOUD = 16;
        /** @hide */
        public static final int CAR_PLAY = 17;
        /** @hide */
        public static final int EXTEND_1 = 18;
        /** @hide */
        public static final int EXTEND_2 = 19;
        /** @hide */
        public static final int EXTEND_3 = 20;

        SourceTypes() {}
    }
    /** List of source types for FordCarMultiDisplayManager */
    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        SourceTypes.USB,
        SourceTypes.WIFI,
        SourceTypes.BLUETOOTH_AUDIO,
        SourceTypes.CLOUD,
        SourceTypes.CAR_PLAY,
        SourceTypes.EXTEND_1,
        SourceTypes.EXTEND_2,
        SourceTypes.EXTEND_3
    })
    public @interface SourceType{}

    /**
     * Holds the eight SourceTypes values as boxed integers so they can be tested by membership.
     */
    private final ArraySet<Integer> mSourceTypes = new ArraySet<Integer>(
            Arrays.asList(FordCarMultiDisplayManager.SourceTypes.USB,
                FordCarMultiDisplayManager.SourceTypes.WIFI,
                FordCarMultiDisplayManager.SourceTypes.BLUETOOTH_AUDIO,
                FordCarMultiDisplayManager.SourceTypes.CLOUD,
                FordCarMultiDisplayManager.SourceTypes.CAR_PLAY,
                FordCarMultiDisplayManager.SourceTypes.EXTEND_1,
                FordCarMultiDisplayManager.SourceTypes.EXTEND_2,
                FordCarMultiDisplayManager.SourceTypes.EXTEND_3));

    /**
     * Defines values of multi display properties
     */

    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
         FordCarMultiDisplayManager.TP_PAAK_BSP_RQ,
         FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION_ST,
         FordCarMultiDisplayManager.EVENT_GET_TU_PRESENT_INFO_RSP,
         FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION2_ST,
         FordCarMultiDisplayManager.EVENT_MDE_MEIDAPLAYER_REPEATER_ST,
         FordCarMultiDisplayManager.SIGNAL_MD_TRACK_NUMBER,
         FordCarMultiDisplayManager.SIGNAL_MD_DURATION,
         FordCarMultiDisplayManager.SIGNAL_MD_PROGRESS,
         FordCarMultiDisplayManager.SIGNAL_MD_NUMBER_OF_TRACK,
         FordCarMultiDisplayManager.SIGNAL_SWITCH_MEDIA_SOURCE_RQ,
         FordCarMultiDisplayManager.SIGNAL_SET_TUNER_BAND_RQ,
         FordCarMultiDisplayManager.FORD_TX_MULTIMEDIAREPEAT_D_STAT,
         FordCarMultiDisplayManager.FORD_TX_MULTIMEDIASHUF_D_STAT,
    })
    public @interface PropertyId{}
    public static final int EVENT_MEDIA_INFORMATION_ST = 0x21102000;
    public static final int EVENT_GET_TU_PRESENT_INFO_RSP = 0x21102001;
    public static final int EVENT_MEDIA_INFORMATION2_ST = 0x21102002;
    public static final int TP_PAAK_BSP_RQ = 0x21102023;
    public static final int EVENT_MDE_MEIDAPLAYER_REPEATER_ST = 0x21102003;
    public static final int SIGNAL_MD_TRACK_NUMBER = 0x21102004;
    public static final int SIGNAL_MD_DURATION = 0x21102005;
    public static final int SIGNAL_MD_PROGRESS = 0x21102006;
    public static final int SIGNAL_MD_NUMBER_OF_TRACK = 0x21102007;
    public static final int SIGNAL_SWITCH_MEDIA_SOURCE_RQ = 0x21102008;
    public static final int SIGNAL_SET_TUNER_BAND_RQ = 0x21102009;
    public static final int FORD_TX_MULTIMEDIAREPEAT_D_STAT = 0x21402029;
    public static final int FORD_TX_MULTIMEDIASHUF_D_STAT = 0x2140202a;

    /**
     * Gate for sendEvent: an eventType outside this set returns at once and logs nothing. Being in
     * the set is not enough to send anything, because only EVENT_MEDIA_INFORMATION2_ST and
     * TP_PAAK_BSP_RQ have cases and every other member reaches the default branch and is only
     * logged.
     */
    private final ArraySet<Integer> mFordMultiDisplayPropertyIds = new ArraySet<Integer>(
            Arrays.asList(
                FordCarMultiDisplayManager.TP_PAAK_BSP_RQ,
                FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION_ST,
                FordCarMultiDisplayManager.EVENT_GET_TU_PRESENT_INFO_RSP,
                FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION2_ST,
                FordCarMultiDisplayManager.EVENT_MDE_MEIDAPLAYER_REPEATER_ST,
                FordCarMultiDisplayManager.SIGNAL_MD_TRACK_NUMBER,
                FordCarMultiDisplayManager.SIGNAL_MD_DURATION,
                FordCarMultiDisplayManager.SIGNAL_MD_PROGRESS,
                FordCarMultiDisplayManager.SIGNAL_MD_NUMBER_OF_TRACK,
                FordCarMultiDisplayManager.SIGNAL_SWITCH_MEDIA_SOURCE_RQ,
                FordCarMultiDisplayManager.SIGNAL_SET_TUNER_BAND_RQ,
                FordCarMultiDisplayManager.FORD_TX_MULTIMEDIAREPEAT_D_STAT,
                FordCarMultiDisplayManager.FORD_TX_MULTIMEDIASHUF_D_STAT));

    /**
     * Get an instance for FordCarMultiDisplayManager.
     *
     */
    public FordCarMultiDisplayManager(Car car, IBinder service) throws CarNotConnectedException {
        super(car);
        // One service proxy serves the whole manager. Every later remote call goes through it.
        mService = IFordCarMultiDisplay.Stub.asInterface(service);
        try {
            // Registered once per manager. The stub holds the manager only weakly, so the service
            // keeping the stub alive does not keep the manager alive.
            mService.registerListener(new IFordCarMultiDisplayCallbackImpl(this));
        } catch (IllegalStateException e) {
            // Only this exact message becomes CarNotConnectedException. Any other
            // IllegalStateException is rethrown unchanged by the next statement.
            if (e.getMessage().equals(CAR_NOT_CONNECTED_EXCEPTION_MSG)) {
                throw new CarNotConnectedException();
            }
            throw e;
        } catch (RemoteException e) {
            throw new CarNotConnectedException(e);
        }
    }
    /**
     * Callback for media source requests of a registered audio device
     */
    public interface FordCarMultiDisplayEventCallback {
        void onRequestMediaSource(int deviceId);
    }
    /**
     * Callback for backup ignition responses
     */
    public interface FordCarMultiDisplayPhoneAsAKeyCallback {
        void onBackupIgnitionRsp(String data);
    }

    /**
     * Should be called when a service want to use audio
     * @param sourceType
     * @param deviceName
     * @param callback
     * Returns 0 if the parameters are invalid or no device id was assigned
     */
    public int registerAudio(int sourceType, String deviceName,
            FordCarMultiDisplayEventCallback callback) throws CarNotConnectedException {
        // Stays 0 when the parameters are rejected, so 0 means no device was registered, the same
        // value the service's 0 result gives.
        int deviceId = 0;
        // A null or empty name or a null callback skips the service call entirely and only logs.
        if (null != deviceName && 0 != deviceName.length()
                && null != callback) {
            try {
                deviceId = mService.registerAudio(sourceType, deviceName);
            } catch (RemoteException exce) {
                Log.e(TAG, "registerAudio", exce);
                throw new CarNotConnectedException(exce);
            }
            // Example: the service returns 3, so mCallbacks gets 3 mapped to callback and 3 is
            // returned. If it returns 0 nothing is stored, and later events for device 0 are
            // ignored.
            if (0 != deviceId) {
                synchronized (mLock) {
                    mCallbacks.put(deviceId, callback);
                }
            }
        } else {
            if (DBG) {
                Log.d(TAG, "Parameter error when register audio");
            }
        }
        return deviceId;
    }
    /**
     * Should be called when a phone as a key service want to use
     * @param callback
     */
    public synchronized void registerPhoneAsAKeyCallback(
            FordCarMultiDisplayPhoneAsAKeyCallback callback) throws CarNotConnectedException {
        if (null != callback) {
            // The set stores a callback only once, so adding the same object twice still gives it
            // one call per event.
            mPhoneAsAKeyCallbacks.add(callback);
        } else {
            if (DBG) {
                Log.d(TAG, "Parameter error when register phone as a key");
            }
        }
    }

    public synchronized void unregisterPhoneAsAKeyCallback(
            FordCarMultiDisplayPhoneAsAKeyCallback callback) throws CarNotConnectedException {
        if (null != callback) {
            // Removing a callback that was never added leaves the set unchanged.
            mPhoneAsAKeyCallbacks.remove(callback);
        } else {
            if (DBG) {
                Log.d(TAG, "Parameter error when register phone as a key");
            }
        }
    }
    /**
     * @param deviceId
     */
    public void unregisterAudio(
            int deviceId) throws CarNotConnectedException {
        // The local entry is removed before the remote call, so even if the service call throws,
        // no more media-source requests reach this callback.
        synchronized (mLock) {
            mCallbacks.remove(deviceId);
        }
        try {
            mService.unregisterAudio(deviceId);
        } catch (RemoteException exce) {
            Log.e(TAG, "registerAudio", exce);
            throw new CarNotConnectedException(exce);
        }
    }
    /**
     * Should be called when state of repeat change
     * @param status
     */
    public void updateMultiMediaRepeat(
            int status) throws CarNotConnectedException {
        // status is forwarded unchanged as the value of FORD_TX_MULTIMEDIAREPEAT_D_STAT.
        setIntProperty(FordCarMultiDisplayManager.FORD_TX_MULTIMEDIAREPEAT_D_STAT, status);
    }
    /**
     * Set property
     * @param propertyId
     * @param val
     */
    private void setIntProperty(
            @PropertyId int propertyId,
            int val) throws CarNotConnectedException {
        try {
            // Both private setters only convert RemoteException. The id is not checked against
            // mFordMultiDisplayPropertyIds here.
            mService.setIntProperty(propertyId, val);
        } catch (RemoteException exce) {
            Log.e(TAG, "registerAudio", exce);
            throw new CarNotConnectedException(exce);
        }
    }
    /**
     * Set property
     * @param propertyId
     * @param val
     */
    private void setStringProperty(
            @PropertyId int propertyId,
            String val) throws CarNotConnectedException {
        try {
            mService.setStringProperty(propertyId, val);
        } catch (RemoteException exce) {
            Log.e(TAG, "registerAudio", exce);
            throw new CarNotConnectedException(exce);
        }
    }
    /**
     * Should be called when state of shuffle change
     * @param status
     */
    public void updateMultiMediaShuffle(int status) throws CarNotConnectedException {
        // status is forwarded unchanged as the value of FORD_TX_MULTIMEDIASHUF_D_STAT.
        setIntProperty(FordCarMultiDisplayManager.FORD_TX_MULTIMEDIASHUF_D_STAT, status);
    }
    /**
     * Sends the multimedia source state of the given device
     * @param deviceId
     */
    private void sendMultimediaSrcStat(
            int deviceId) throws CarNotConnectedException {
        try {
            mService.sendMultimediaSrcStat(deviceId);
        } catch (RemoteException exce) {
            Log.e(TAG, "sendMultimediaSrcStat", exce);
            throw new CarNotConnectedException(exce);
        }
    }
    /**
     * To serialize event to json signal
     */
    public void sendEvent(int eventType,
            Bundle data) throws CarNotConnectedException {
        // data is dereferenced without a null check in both handled cases, so callers must pass a
        // Bundle for them.
        if (mFordMultiDisplayPropertyIds.contains(eventType)) {
            try {
                JSONObject jObjSpotifyToMDE = new JSONObject();
                switch (eventType) {
                    case FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION2_ST:
                        // Bundle.getInt returns 0 when the key is absent, so a missing device id
                        // looks up device 0.
                        int deviceId = data.getInt(
                                FordCarMultiDisplayManager.Key.DEVICE_ID);
                        // For an unregistered device nothing is sent to the service and nothing is
                        // logged.
                        if (null != mCallbacks.get(deviceId)) {
                            // The source state goes out before the JSON. If it throws
                            // CarNotConnectedException, the JSON below is never built or sent.
                            sendMultimediaSrcStat(deviceId);
                            jObjSpotifyToMDE.put (
                                    FordCarMultiDisplayManager.Key.SIGNAL_ID,
                                    FordCarMultiDisplayManager.Constants.INFORMATION2_SIGNAL_ID);
                            jObjSpotifyToMDE.put (
                                    FordCarMultiDisplayManager.Key.UTILIZATION,
                                    FordCarMultiDisplayManager.Constants.INFORMATION_UTILIZATION);
                            // CES and CHARACTER_CODING are always fixed at 1 and 0, whatever the
                            // Bundle holds.
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.CES,
                                    1);
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.CHARACTER_CODING,
                                    0);
                            // Missing DATA_UPDATE and NON_METADATA_SRC entries default to 0.
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.DATA_UPDATE,
                                    data.getInt(
                                        FordCarMultiDisplayManager.Key.DATA_UPDATE,
                                        0));
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.NON_METADATA_SRC,
                                    data.getInt(
                                        FordCarMultiDisplayManager.Key.NON_METADATA_SRC,
                                        0));
                            // Missing icon entries default to META_DATA_ICON_1 and
                            // META_DATA_ICON_2.
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.METADATA_ICON_1,
                                    data.getInt(
                                        FordCarMultiDisplayManager.Key.METADATA_ICON_1,
                                        FordCarMultiDisplayManager.Constants.META_DATA_ICON_1));
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.METADATA_ICON_2,
                                    data.getInt(
                                        FordCarMultiDisplayManager.Key.METADATA_ICON_2,
                                        FordCarMultiDisplayManager.Constants.META_DATA_ICON_2));
                            // Bundle.getString returns null for a missing key, and JSONObject.put
                            // with a null value removes the name, so absent metadata fields are
                            // left out of the payload.
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.METADATA1,
                                    data.getString(
                                        FordCarMultiDisplayManager.Key.METADATA1));
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.METADATA2,
                                    data.getString(
                                        FordCarMultiDisplayManager.Key.METADATA2));
                            jObjSpotifyToMDE.put(
                                    FordCarMultiDisplayManager.Key.SOURCE_INFORMATION,
                                    data.getString(
                                        FordCarMultiDisplayManager.Key.SOURCE_INFORMATION));
                            // Logs the complete payload, including the metadata strings, on every
                            // send.
                            Log.d(TAG, jObjSpotifyToMDE.toString());
                            // The JSON is sent as a string under the same id that selected this
                            // case.
                            setStringProperty(
                                    FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION2_ST,
                                    jObjSpotifyToMDE.toString());
                        }
                        break;
                    case FordCarMultiDisplayManager.TP_PAAK_BSP_RQ:
                        // The Bundle key is the decimal form of the id,
                        // Integer.toString(0x21102023), which gives "554704931", not the hex form.
                        if (null == data.getString(
                                    Integer.toString(FordCarMultiDisplayManager.TP_PAAK_BSP_RQ))
                                || 0 == data.getString(
                                    Integer.toString(
                                        FordCarMultiDisplayManager.TP_PAAK_BSP_RQ)).length()) {
                            // A null or empty string is dropped with only this log line.
                            Log.d(TAG, "sendEvent: TP_PAAK_BSP_RQ wrong");
                        } else {
                            setStringProperty(
                                    FordCarMultiDisplayManager.TP_PAAK_BSP_RQ,
                                    data.getString(
                                        Integer.toString(
                                            FordCarMultiDisplayManager.TP_PAAK_BSP_RQ)));
                        }
                        break;
                    default:
                        Log.d(TAG, "Not Support This EventType!");
                        break;
                }
            } catch (JSONException err) {
                // JSONException is swallowed after logging, so the caller sees no error.
                // CarNotConnectedException is not caught and still propagates.
                Log.e("CAR.L", err.toString());
            }
        }
    }
    /**
     * To implement and bridge AIDL with event callback
     */
    private static class IFordCarMultiDisplayCallbackImpl
            extends IFordCarMultiDisplayCallback.Stub {
        /**
         * Weak so that a stub still held by the service does not keep a discarded manager
         * reachable. Once the manager is collected, incoming calls do nothing.
         */
        private final WeakReference<FordCarMultiDisplayManager> mManager;
        private IFordCarMultiDisplayCallbackImpl(FordCarMultiDisplayManager manager) {
            mManager = new WeakReference<FordCarMultiDisplayManager>(manager);
        }
        /**
         * Arrives on a binder thread and is routed to the device-id lookup in handleOnChangeEvent.
         */
        @Override
        public void onRequestAudioFocus(int deviceId) {
            FordCarMultiDisplayManager manager = mManager.get();
            if (manager != null) {
                manager.handleOnChangeEvent(deviceId);
            }
        }

        /**
         * Arrives on a binder thread and is fanned out to every phone-as-a-key callback.
         */
        @Override
        public void onBackupIgnitionRsp(String data) {
            FordCarMultiDisplayManager manager = mManager.get();
            if (manager != null) {
                manager.handleOnPhoneAsAKeyEvent(data);
            }
        }
    }
    /**
     * Call back to get request media source event
     */
    private void handleOnChangeEvent(int deviceId) {
        // Requests for device ids that were never registered, or were already unregistered, are
        // ignored. The callback is read once, under mLock, and runs without it held.
        FordCarMultiDisplayEventCallback callback;
        synchronized (mLock) {
            callback = mCallbacks.get(deviceId);
        }
        if (null != callback) {
            callback.onRequestMediaSource(deviceId);
        }
    }

    /**
     * Copies the set under the instance monitor and iterates the copy without it. A callback that
     * registers or unregisters during dispatch therefore changes only later events.
     */
    private void handleOnPhoneAsAKeyEvent(String data) {
        Collection<FordCarMultiDisplayPhoneAsAKeyCallback> callbacks = null;
        synchronized (this) {
            callbacks = new ArraySet<FordCarMultiDisplayPhoneAsAKeyCallback>(mPhoneAsAKeyCallbacks);
        }
        if (!callbacks.isEmpty()) {
            // Logs how many callbacks this event reaches.
            Log.d("CAR.L", callbacks.size() + "");
            for (FordCarMultiDisplayPhoneAsAKeyCallback l : callbacks) {
                l.onBackupIgnitionRsp(data);
            }
        }
    }

    /**
     * Clears neither mCallbacks nor mPhoneAsAKeyCallbacks, so registrations stay in place after a
     * disconnect.
     */
    @Override
    public void onCarDisconnected() {
    }
}
