package android.car.hardware.multidisplay;

/**
 * Requests that the multi-display service sends back to FordCarMultiDisplayManager.
 * @hide
 */
oneway interface IFordCarMultiDisplayCallback {
    void onRequestAudioFocus(int deviceId);
    void onBackupIgnitionRsp(String data);
}
