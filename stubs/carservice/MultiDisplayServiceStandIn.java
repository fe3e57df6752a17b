/*
 * Stand-in for the car service's multi-display service, which drives the vehicle's displays and
 * can't be had here. It keeps what FordCarMultiDisplayManager sends, for its caller to read, and
 * sends the vehicle's requests to the registered callbacks.
 */
package carservice;

import android.car.hardware.multidisplay.IFordCarMultiDisplay;
import android.car.hardware.multidisplay.IFordCarMultiDisplayCallback;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiDisplayServiceStandIn extends IFordCarMultiDisplay.Stub {
    private final List<IFordCarMultiDisplayCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private int mLastDeviceId = 0;
    /** Source type and name of each registered device id. */
    public final Map<Integer, Integer> sourceTypes = new HashMap<>();
    public final Map<Integer, String> deviceNames = new HashMap<>();
    /** Last value set per property id. */
    public final Map<Integer, Integer> intProperties = new HashMap<>();
    public final Map<Integer, String> stringProperties = new HashMap<>();
    /** Device id of the current multimedia source, 0 before any is sent. */
    public int sourceDevice = 0;

    /** The vehicle's side: asks every registered callback to give audio focus to a device. */
    public void requestAudioFocus(int deviceId) throws RemoteException {
        for (IFordCarMultiDisplayCallback callback : mCallbacks) {
            callback.onRequestAudioFocus(deviceId);
        }
    }

    /** The vehicle's side: delivers a backup ignition response to every registered callback. */
    public void backupIgnitionRsp(String data) throws RemoteException {
        for (IFordCarMultiDisplayCallback callback : mCallbacks) {
            callback.onBackupIgnitionRsp(data);
        }
    }

    @Override
    public void registerListener(IFordCarMultiDisplayCallback callback) throws RemoteException {
        mCallbacks.add(callback);
    }

    @Override
    public synchronized int registerAudio(int sourceType, String deviceName) {
        int deviceId = ++mLastDeviceId;
        sourceTypes.put(deviceId, sourceType);
        deviceNames.put(deviceId, deviceName);
        return deviceId;
    }

    @Override
    public synchronized void unregisterAudio(int deviceId) {
        sourceTypes.remove(deviceId);
        deviceNames.remove(deviceId);
    }

    @Override
    public synchronized void setIntProperty(int propertyId, int val) {
        intProperties.put(propertyId, val);
    }

    @Override
    public synchronized void setStringProperty(int propertyId, String val) {
        stringProperties.put(propertyId, val);
    }

    @Override
    public synchronized void sendMultimediaSrcStat(int deviceId) {
        sourceDevice = deviceId;
    }
}
