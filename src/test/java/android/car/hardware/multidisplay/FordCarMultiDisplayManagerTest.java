/*
 * Checks the multi-display manager against a MultiDisplayServiceStandIn, whose public maps and
 * sourceDevice field show what the manager sent, and whose requestAudioFocus and backupIgnitionRsp
 * play the vehicle calling back. Results are read right after each call, with no looper idling.
 * The sendEvent tests pin the JSON written for media information, the defaults it fills, and the
 * cases in which nothing is sent. The last test builds managers over services whose
 * registerListener throws, to check how the constructor reports that failure.
 */
package android.car.hardware.multidisplay;

import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION2_ST;
import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION_ST;
import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.FORD_TX_MULTIMEDIAREPEAT_D_STAT;
import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.FORD_TX_MULTIMEDIASHUF_D_STAT;
import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.TP_PAAK_BSP_RQ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.car.Car;
import android.car.CarNotConnectedException;
import android.car.hardware.multidisplay.FordCarMultiDisplayManager.Key;
import android.car.hardware.multidisplay.FordCarMultiDisplayManager.SourceTypes;
import android.os.Bundle;
import android.os.RemoteException;

import carservice.CarPropertyServiceStandIn;
import carservice.CarServiceStandIn;
import carservice.MultiDisplayServiceStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FordCarMultiDisplayManagerTest {
    /**
     * Key under which a phone-as-a-key bundle carries its payload: the event id written as a
     * decimal string.
     */
    private static final String PAAK_KEY = Integer.toString(TP_PAAK_BSP_RQ);

    private MultiDisplayServiceStandIn mService;
    private FordCarMultiDisplayManager mManager;
    /** Every callback's requests, as "callback:deviceId". */
    private final List<String> mRequests = new ArrayList<>();

    @Before
    public void setUp() {
        mService = new MultiDisplayServiceStandIn();
        mManager = managerOn(mService);
    }

    /**
     * Takes any multi-display binder; the property service here serves no ids, since no lock call
     * is made.
     */
    private static FordCarMultiDisplayManager managerOn(IFordCarMultiDisplay.Stub service) {
        Car car = new Car(RuntimeEnvironment.getApplication(),
                new CarServiceStandIn(new CarPropertyServiceStandIn(), service), null);
        return (FordCarMultiDisplayManager)
                car.getCarManager(CarServiceStandIn.MULTIDISPLAY_SERVICE);
    }

    private int registerAudio(int sourceType, String name) throws Exception {
        // Each device's callback adds "name:deviceId", so a focus request for the phone adds
        // "phone:2".
        return mManager.registerAudio(sourceType, name,
                deviceId -> mRequests.add(name + ":" + deviceId));
    }

    private static Bundle media(int deviceId) {
        Bundle data = new Bundle();
        data.putInt(Key.DEVICE_ID, deviceId);
        return data;
    }

    private static Bundle paak(String payload) {
        Bundle data = new Bundle();
        data.putString(PAAK_KEY, payload);
        return data;
    }

    @Test
    public void focusRequestReachesTheRegisteredDeviceOnlyUntilItIsUnregistered()
            throws Exception {
        // The service numbers devices from 1, so stick is 1 and phone is 2.
        int stick = registerAudio(SourceTypes.USB, "stick");
        int phone = registerAudio(SourceTypes.BLUETOOTH_AUDIO, "phone");
        // Both maps show the manager passed name and source type to the service unchanged.
        assertEquals(Map.of(stick, "stick", phone, "phone"), mService.deviceNames);
        assertEquals(Map.of(stick, SourceTypes.USB, phone, SourceTypes.BLUETOOTH_AUDIO),
                mService.sourceTypes);

        mService.requestAudioFocus(phone);
        // Id 99 was never registered, so no callback hears it and the list keeps one entry.
        mService.requestAudioFocus(99);
        assertEquals(Arrays.asList("phone:" + phone), mRequests);

        mManager.unregisterAudio(phone);
        // The phone's callback is gone, so this request adds nothing to mRequests.
        mService.requestAudioFocus(phone);
        assertEquals(1, mRequests.size());
        assertEquals(Map.of(stick, "stick"), mService.deviceNames);
    }

    @Test
    public void registerAudioWithoutNameOrCallbackReturnsZeroAndCallsNoService()
            throws Exception {
        // A null or empty name, or a null callback, gives 0; the empty map shows the service's
        // registerAudio was never called, since the service would store even a null name.
        assertEquals(0, registerAudio(SourceTypes.USB, null));
        assertEquals(0, registerAudio(SourceTypes.USB, ""));
        assertEquals(0, mManager.registerAudio(SourceTypes.USB, "stick", null));

        assertTrue(mService.deviceNames.isEmpty());
    }

    @Test
    public void phoneAsAKeyCallbacksHearBackupIgnitionOnceEachWhileRegistered()
            throws Exception {
        List<String> heard = new ArrayList<>();
        FordCarMultiDisplayManager.FordCarMultiDisplayPhoneAsAKeyCallback first =
                data -> heard.add("first " + data);
        mManager.registerPhoneAsAKeyCallback(first);
        // Registering first twice must still give it one delivery per event.
        mManager.registerPhoneAsAKeyCallback(first);
        mManager.registerPhoneAsAKeyCallback(data -> heard.add("second " + data));

        // Both callbacks hear "on"; after first is unregistered only second hears "off".
        mService.backupIgnitionRsp("on");
        mManager.unregisterPhoneAsAKeyCallback(first);
        mService.backupIgnitionRsp("off");

        // Sorting drops the order between callbacks, which the test does not fix.
        heard.sort(null);
        assertEquals(Arrays.asList("first on", "second off", "second on"), heard);
    }

    @Test
    public void repeatAndShuffleReachTheServiceUnderTheirIds() throws Exception {
        mManager.updateMultiMediaRepeat(1);
        mManager.updateMultiMediaShuffle(2);

        // Repeat and shuffle land in the int properties under their own ids, each with the value
        // passed.
        assertEquals(Map.of(FORD_TX_MULTIMEDIAREPEAT_D_STAT, 1, FORD_TX_MULTIMEDIASHUF_D_STAT, 2),
                mService.intProperties);
    }

    @Test
    public void mediaInformationSendsTheSourceStateThenTheBundlesValues() throws Exception {
        int device = registerAudio(SourceTypes.USB, "phone");
        Bundle data = media(device);
        data.putInt(Key.DATA_UPDATE, 1);
        data.putInt(Key.NON_METADATA_SRC, 3);
        data.putInt(Key.METADATA_ICON_1, 4);
        data.putInt(Key.METADATA_ICON_2, 5);
        data.putString(Key.METADATA1, "title");
        data.putString(Key.METADATA2, "artist");
        data.putString(Key.SOURCE_INFORMATION, "album");

        mManager.sendEvent(EVENT_MEDIA_INFORMATION2_ST, data);

        // The bundle's device id reached sendMultimediaSrcStat.
        assertEquals(device, mService.sourceDevice);
        JSONObject json = new JSONObject(mService.stringProperties.get(
                EVENT_MEDIA_INFORMATION2_ST));
        // SignalID, Utilization, CES and CharacterCoding come from no bundle key, so the manager
        // writes them itself; every other field copies a bundle value under the same key name.
        assertEquals("{\"SignalID\":179,\"Utilization\":23,\"CES\":1,\"CharacterCoding\":0,"
                + "\"DataUpdate\":1,\"NonMetadataSrc\":3,\"MetadataIcon_1\":4,"
                + "\"MetadataIcon_2\":5,\"Metadata1\":\"title\",\"Metadata2\":\"artist\","
                + "\"SourceInformation\":\"album\"}", json.toString());
    }

    @Test
    public void mediaInformationFillsDefaultsAndLeavesMissingStringsOut() throws Exception {
        mManager.sendEvent(EVENT_MEDIA_INFORMATION2_ST,
                media(registerAudio(SourceTypes.USB, "phone")));

        JSONObject json = new JSONObject(mService.stringProperties.get(
                EVENT_MEDIA_INFORMATION2_ST));
        // With only a device id in the bundle, DataUpdate and NonMetadataSrc default to 0, icon 1
        // to 1 and icon 2 to 2.
        assertEquals(0, json.getInt(Key.DATA_UPDATE));
        assertEquals(0, json.getInt(Key.NON_METADATA_SRC));
        assertEquals(1, json.getInt(Key.METADATA_ICON_1));
        assertEquals(2, json.getInt(Key.METADATA_ICON_2));
        // Absent string keys are left out of the JSON rather than written as empty or null.
        assertFalse(json.has(Key.METADATA1));
        assertFalse(json.has(Key.SOURCE_INFORMATION));
    }

    @Test
    public void phoneAsAKeyRequestSendsThePayloadUnderTheIdsDecimalString() throws Exception {
        mManager.sendEvent(TP_PAAK_BSP_RQ, paak("0A0B"));

        // The payload goes under the event id unchanged, and it is the only string sent.
        assertEquals(Map.of(TP_PAAK_BSP_RQ, "0A0B"), mService.stringProperties);
    }

    @Test
    public void sendEventSendsNothingWithoutADeviceOrPayloadOrHandling() throws Exception {
        // This registers device 1, so media(7) below names an unknown device.
        registerAudio(SourceTypes.USB, "phone");
        Bundle everything = media(7);
        everything.putString(PAAK_KEY, "0A0B");

        // Refused because device 7 is not registered, even though a PAAK payload is also present.
        mManager.sendEvent(EVENT_MEDIA_INFORMATION2_ST, everything);
        // An empty payload, then a bundle without the key, each send nothing.
        mManager.sendEvent(TP_PAAK_BSP_RQ, paak(""));
        mManager.sendEvent(TP_PAAK_BSP_RQ, new Bundle());
        // The first media information event and the unknown id 42 are not handled, even with a
        // full bundle.
        mManager.sendEvent(EVENT_MEDIA_INFORMATION_ST, everything);
        mManager.sendEvent(42, everything);

        // sourceDevice still 0 shows no media event reached the service at all.
        assertEquals(0, mService.sourceDevice);
        assertTrue(mService.stringProperties.isEmpty());
    }

    /** A service whose registerListener throws the given exception. */
    private static IFordCarMultiDisplay.Stub refusing(Exception e) {
        return new MultiDisplayServiceStandIn() {
            @Override
            public void registerListener(IFordCarMultiDisplayCallback callback)
                    throws RemoteException {
                // Only RemoteException or RuntimeException may be passed in, or the cast below
                // fails.
                if (e instanceof RemoteException) {
                    throw (RemoteException) e;
                }
                throw (RuntimeException) e;
            }
        };
    }

    @Test
    public void constructorMapsServiceFailuresToCarNotConnected() {
        // The Car gets no binder because the manager is given its service directly.
        Car car = new Car(RuntimeEnvironment.getApplication(), null, null);
        IllegalStateException other = new IllegalStateException("busy");
        RemoteException remote = new RemoteException("gone");

        // An IllegalStateException whose message is "CarNotConnected" becomes
        // CarNotConnectedException.
        assertThrows(CarNotConnectedException.class, () -> new FordCarMultiDisplayManager(car,
                refusing(new IllegalStateException("CarNotConnected"))));
        // Any other IllegalStateException is thrown on as the very same object.
        assertSame(other, assertThrows(IllegalStateException.class,
                () -> new FordCarMultiDisplayManager(car, refusing(other))));
        // A RemoteException is wrapped in CarNotConnectedException and kept as its cause.
        assertSame(remote, assertThrows(CarNotConnectedException.class,
                () -> new FordCarMultiDisplayManager(car, refusing(remote))).getCause());
    }
}
