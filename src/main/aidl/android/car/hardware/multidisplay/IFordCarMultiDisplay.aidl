package android.car.hardware.multidisplay;

import android.car.hardware.multidisplay.IFordCarMultiDisplayCallback;

/**
 * Binder interface of the multi-display service that FordCarMultiDisplayManager calls.
 * @hide
 */
interface IFordCarMultiDisplay {
    void registerListener(IFordCarMultiDisplayCallback callback);
    int registerAudio(int sourceType, String deviceName);
    void unregisterAudio(int deviceId);
    void setIntProperty(int propertyId, int val);
    void setStringProperty(int propertyId, String val);
    void sendMultimediaSrcStat(int deviceId);
}
