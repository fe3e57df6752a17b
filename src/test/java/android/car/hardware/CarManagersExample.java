/*
 * Fetches the lock and multi-display managers through android.car.Car, as an app would, with
 * CarServiceStandIn answering getCarManager from a CarPropertyServiceStandIn and a
 * MultiDisplayServiceStandIn. It then makes each manager call once and prints what the callbacks
 * hear and what the services hold, asserting nothing. Lock events reach callbacks only after
 * ShadowLooper.idleMainLooper runs the main looper, so each heard lock call is followed by an
 * idle. Multi-display callbacks print during the call that triggers them.
 */
package android.car.hardware;

import static android.car.hardware.lock.FordCarLockManager.ID_LOCK_AUTO_LOCK_ON;
import static android.car.hardware.lock.FordCarLockManager.ID_LOCK_PARK_LOCK_ON;
import static android.car.hardware.lock.FordCarLockManager.ID_LOCK_RELOCK_ON;
import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.EVENT_MEDIA_INFORMATION2_ST;
import static android.car.hardware.multidisplay.FordCarMultiDisplayManager.TP_PAAK_BSP_RQ;

import android.car.Car;
import android.car.hardware.lock.FordCarLockManager;
import android.car.hardware.multidisplay.FordCarMultiDisplayManager;
import android.car.hardware.multidisplay.FordCarMultiDisplayManager.Key;
import android.car.hardware.multidisplay.FordCarMultiDisplayManager.SourceTypes;
import android.os.Bundle;

import carservice.CarPropertyServiceStandIn;
import carservice.CarServiceStandIn;
import carservice.MultiDisplayServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * Gets both managers from android.car.Car, as an app does, over the car service stand-ins, and
 * uses every job once. Run it with: mvn test -Dtest=CarManagersExample
 */
@RunWith(RobolectricTestRunner.class)
public class CarManagersExample {
    /**
     * The vehicle gets configs for only these three ids, so the config count printed later is 3.
     */
    private static final int[] LOCK_IDS = {ID_LOCK_PARK_LOCK_ON, ID_LOCK_AUTO_LOCK_ON,
            ID_LOCK_RELOCK_ON};

    /** Prints every event it hears, under its own name. */
    private static FordCarLockManager.FordCarLockEventCallback printer(String name) {
        // Each call builds a new callback, so unregistering needs the very object kept from the
        // call, as with first.
        return new FordCarLockManager.FordCarLockEventCallback() {
            @Override
            public void onChangeEvent(CarPropertyValue value) {
                System.out.printf("  %s heard 0x%x = %s%n", name, value.getPropertyId(),
                        value.getValue());
            }

            @Override
            public void onErrorEvent(int propertyId, int zone) {
                // The error code given to reportError never reaches this method; only the property
                // id and zone do.
                System.out.printf("  %s heard onErrorEvent(0x%x, zone %d)%n", name, propertyId,
                        zone);
            }
        };
    }

    @Test
    public void run() throws Exception {
        CarPropertyServiceStandIn vehicle = new CarPropertyServiceStandIn(LOCK_IDS);
        MultiDisplayServiceStandIn display = new MultiDisplayServiceStandIn();
        Car car = new Car(RuntimeEnvironment.getApplication(),
                new CarServiceStandIn(vehicle, display), null);

        FordCarLockManager lock =
                (FordCarLockManager) car.getCarManager(CarServiceStandIn.LOCK_SERVICE);
        FordCarMultiDisplayManager multiDisplay = (FordCarMultiDisplayManager)
                car.getCarManager(CarServiceStandIn.MULTIDISPLAY_SERVICE);
        System.out.println("== lock");
        FordCarLockManager.FordCarLockEventCallback first = printer("first");
        FordCarLockManager.FordCarLockEventCallback second = printer("second");
        lock.registerCallback(first);
        lock.registerCallback(second);
        // The setters write only lock ids; the vehicle stores the value and reports it to the
        // subscribed listeners.
        lock.setIntProperty(ID_LOCK_AUTO_LOCK_ON, 0, 2);
        lock.setBooleanProperty(ID_LOCK_PARK_LOCK_ON, 0, true);
        ShadowLooper.idleMainLooper();
        System.out.println("read back: auto lock " + lock.getIntProperty(ID_LOCK_AUTO_LOCK_ON, 0)
                + ", park lock " + lock.getBooleanProperty(ID_LOCK_PARK_LOCK_ON, 0));
        System.out.println("property configs: " + lock.getPropertyList().size());
        vehicle.reportError(ID_LOCK_RELOCK_ON, 0, 1);
        ShadowLooper.idleMainLooper();
        // Relock is a lock id, so the write below is heard by first, second and the watcher.
        List<Integer> watched = Arrays.asList(ID_LOCK_RELOCK_ON, ID_LOCK_AUTO_LOCK_ON);
        lock.registerCallback(printer("watcher"), watched);
        lock.setIntProperty(ID_LOCK_RELOCK_ON, 0, 1);
        ShadowLooper.idleMainLooper();
        // First stops hearing, but second and the watcher stay registered, so the shared
        // subscriptions remain.
        lock.unregisterCallback(first);

        System.out.println("== multi-display");
        // MultiDisplayServiceStandIn numbers devices from 1, so the usb stick gets 1 and the phone
        // gets 2.
        int usb = multiDisplay.registerAudio(SourceTypes.USB, "usb stick",
                deviceId -> System.out.println("  usb stick asked for media source " + deviceId));
        int bluetooth = multiDisplay.registerAudio(SourceTypes.BLUETOOTH_AUDIO, "phone",
                deviceId -> System.out.println("  phone asked for media source " + deviceId));
        System.out.println("device ids: usb stick " + usb + ", phone " + bluetooth);
        // Only the phone's callback prints, because a focus request goes to the callback
        // registered for that device id.
        display.requestAudioFocus(bluetooth);
        multiDisplay.registerPhoneAsAKeyCallback(
                data -> System.out.println("  phone as a key heard " + data));
        display.backupIgnitionRsp("ignition ok");
        multiDisplay.updateMultiMediaRepeat(1);
        multiDisplay.updateMultiMediaShuffle(2);
        Bundle media = new Bundle();
        // The id must belong to a registered device, or nothing is sent; this makes source device
        // print as 2.
        media.putInt(Key.DEVICE_ID, bluetooth);
        media.putString(Key.METADATA1, "Song title");
        media.putString(Key.METADATA2, "Artist");
        multiDisplay.sendEvent(EVENT_MEDIA_INFORMATION2_ST, media);
        Bundle paak = new Bundle();
        // The payload is keyed by the decimal string of the event id.
        paak.putString(Integer.toString(TP_PAAK_BSP_RQ), "0A0B0C");
        multiDisplay.sendEvent(TP_PAAK_BSP_RQ, paak);
        System.out.println("service received: source device " + display.sourceDevice
                + ", int properties " + display.intProperties
                + ", string properties " + display.stringProperties);
        multiDisplay.unregisterAudio(usb);
        System.out.println("registered devices after unregistering the usb stick: "
                + display.deviceNames);

        System.out.println("== disconnect");
        // After disconnect the setter still writes through to the vehicle, as the read at the end
        // shows.
        car.disconnect();
        lock.setIntProperty(ID_LOCK_AUTO_LOCK_ON, 0, 3);
        ShadowLooper.idleMainLooper();
        System.out.println("the vehicle now holds auto lock "
                + vehicle.getProperty(ID_LOCK_AUTO_LOCK_ON, 0).getValue()
                + ", and no callback heard it");
    }
}
