/*
 * Checks the lock manager against a CarPropertyServiceStandIn that serves the three lock ids plus
 * one unrelated id, reached through a Car built on CarServiceStandIn. setUp gives each test a
 * fresh vehicle, Car and manager, so no subscription carries over. Events reach callbacks only
 * once the main looper is idled, so vehicleSets and setAutoLock idle it after every write.
 * Recorder turns each heard event into a string, letting whole sequences be compared with
 * assertEquals.
 */
package android.car.hardware.lock;

import static android.car.hardware.lock.FordCarLockManager.ID_LOCK_AUTO_LOCK_ON;
import static android.car.hardware.lock.FordCarLockManager.ID_LOCK_PARK_LOCK_ON;
import static android.car.hardware.lock.FordCarLockManager.ID_LOCK_RELOCK_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.car.Car;
import android.car.hardware.CarPropertyConfig;
import android.car.hardware.CarPropertyValue;

import carservice.CarPropertyServiceStandIn;
import carservice.CarServiceStandIn;
import carservice.MultiDisplayServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FordCarLockManagerTest {
    /** A vendor property the vehicle serves that is not a lock property. */
    private static final int OTHER_ID = 0x21401100;

    private CarPropertyServiceStandIn mVehicle;
    private Car mCar;
    private FordCarLockManager mManager;

    /** Writes down every event it hears. */
    private static class Recorder implements FordCarLockManager.FordCarLockEventCallback {
        /**
         * Entries read "change <id>=<value>" or "error <id>/<zone>", in the order heard.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onChangeEvent(CarPropertyValue value) {
            events.add("change " + value.getPropertyId() + "=" + value.getValue());
        }

        @Override
        public void onErrorEvent(int propertyId, int zone) {
            events.add("error " + propertyId + "/" + zone);
        }
    }

    @Before
    public void setUp() {
        mVehicle = new CarPropertyServiceStandIn(ID_LOCK_PARK_LOCK_ON, ID_LOCK_AUTO_LOCK_ON,
                ID_LOCK_RELOCK_ON, OTHER_ID);
        mCar = new Car(RuntimeEnvironment.getApplication(),
                new CarServiceStandIn(mVehicle, new MultiDisplayServiceStandIn()), null);
        mManager = (FordCarLockManager) mCar.getCarManager(CarServiceStandIn.LOCK_SERVICE);
    }

    /** The vehicle itself changes a property, as it does for ids the setters refuse. */
    private void vehicleSets(int propertyId, int value) throws Exception {
        // Writing on the vehicle directly skips the manager's setters, so ids they refuse can
        // still change; the null listener is not used by the vehicle.
        mVehicle.setProperty(new CarPropertyValue<>(propertyId, 0, value), null);
        ShadowLooper.idleMainLooper();
    }

    private void setAutoLock(int value) throws Exception {
        mManager.setIntProperty(ID_LOCK_AUTO_LOCK_ON, 0, value);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyCallbackHearsChangesAndErrors() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        mManager.registerCallback(first);
        mManager.registerCallback(second);

        // The error carries code 1, yet the callbacks record only id and zone, giving "error
        // <relock>/0".
        setAutoLock(2);
        mVehicle.reportError(ID_LOCK_RELOCK_ON, 0, 1);
        ShadowLooper.idleMainLooper();

        // Equal lists for both recorders show each callback hears every event, in the same order.
        List<String> expected = Arrays.asList("change " + ID_LOCK_AUTO_LOCK_ON + "=2",
                "error " + ID_LOCK_RELOCK_ON + "/0");
        assertEquals(expected, first.events);
        assertEquals(expected, second.events);
    }

    @Test
    public void registerWithIdsSubscribesTheListedIdsOnly() throws Exception {
        Recorder recorder = new Recorder();
        mManager.registerCallback(recorder, Arrays.asList(OTHER_ID));

        vehicleSets(OTHER_ID, 7);
        setAutoLock(2);

        // The auto lock write is missing because a registration with ids subscribes only the ids
        // it lists.
        assertEquals(Arrays.asList("change " + OTHER_ID + "=7"), recorder.events);
    }

    @Test
    public void unregisteringTheLastCallbackStopsAllEventsUntilTheNextRegistration()
            throws Exception {
        Recorder recorder = new Recorder();
        Recorder listed = new Recorder();
        mManager.registerCallback(recorder);
        mManager.registerCallback(listed, Arrays.asList(OTHER_ID));
        // With recorder gone, listed still hears the auto lock id as well as OTHER_ID, because the
        // one shared listener holds every subscription made so far.
        mManager.unregisterCallback(recorder);
        // One callback is left, and the shared listener keeps every subscription for it.
        setAutoLock(1);
        vehicleSets(OTHER_ID, 1);
        assertEquals(Arrays.asList("change " + ID_LOCK_AUTO_LOCK_ON + "=1",
                "change " + OTHER_ID + "=1"), listed.events);

        // Removing the last callback drops the listener's subscriptions, so the OTHER_ID write
        // below reaches nobody and the count stays at 2.
        mManager.unregisterCallback(listed);
        // A second unregistration finds no listener and does nothing.
        mManager.unregisterCallback(listed);
        vehicleSets(OTHER_ID, 2);
        assertEquals(2, listed.events.size());

        // A new registration hears the lock ids again, and no longer the listed id.
        mManager.registerCallback(recorder);
        setAutoLock(3);
        vehicleSets(OTHER_ID, 3);
        // The OTHER_ID write of 3 is not heard: the fresh listener subscribes only the lock ids.
        assertEquals(Arrays.asList("change " + ID_LOCK_AUTO_LOCK_ON + "=3"), recorder.events);
    }

    @Test
    public void getPropertyListGivesTheLockIdsConfigs() throws Exception {
        Set<Integer> ids = mManager.getPropertyList().stream()
                .map(CarPropertyConfig::getPropertyId).collect(Collectors.toSet());

        // OTHER_ID has a config too, so its absence shows getPropertyList asks only for the lock
        // ids.
        assertEquals(Set.of(ID_LOCK_PARK_LOCK_ON, ID_LOCK_AUTO_LOCK_ON, ID_LOCK_RELOCK_ON), ids);
    }

    @Test
    public void gettersReadBackWhatTheSettersWrote() throws Exception {
        // The vehicle stores values without checking them against its Integer configs, so the
        // boolean and float writes read back as written.
        mManager.setBooleanProperty(ID_LOCK_PARK_LOCK_ON, 0, true);
        mManager.setFloatProperty(ID_LOCK_RELOCK_ON, 0, 1.5f);
        mManager.setIntProperty(ID_LOCK_AUTO_LOCK_ON, 0, 4);

        assertTrue(mManager.getBooleanProperty(ID_LOCK_PARK_LOCK_ON, 0));
        assertEquals(1.5f, mManager.getFloatProperty(ID_LOCK_RELOCK_ON, 0), 0f);
        assertEquals(4, mManager.getIntProperty(ID_LOCK_AUTO_LOCK_ON, 0));
    }

    @Test
    public void settersIgnoreIdsOutsideTheLockSet() throws Exception {
        mManager.setBooleanProperty(OTHER_ID, 0, true);
        mManager.setFloatProperty(OTHER_ID, 0, 1.5f);
        mManager.setIntProperty(OTHER_ID, 0, 4);

        // Null means setProperty was never reached for OTHER_ID by any of the three setters.
        assertNull(mVehicle.getProperty(OTHER_ID, 0));
    }

    @Test
    public void disconnectLeavesNoCallbackHearing() throws Exception {
        Recorder recorder = new Recorder();
        mManager.registerCallback(recorder);
        // The same recorder is registered both ways, and disconnect must still silence it for
        // every id.
        mManager.registerCallback(recorder, Arrays.asList(OTHER_ID));

        mCar.disconnect();
        setAutoLock(5);
        vehicleSets(OTHER_ID, 5);

        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void registerWithIdsSubscribesNothingForANullCallbackOrNoIds() throws Exception {
        Recorder recorder = new Recorder();
        // A null callback, a null list and an empty list are each expected to be ignored.
        mManager.registerCallback(null, Arrays.asList(ID_LOCK_AUTO_LOCK_ON));
        mManager.registerCallback(recorder, null);
        mManager.registerCallback(recorder, Collections.emptyList());
        setAutoLock(1);
        assertTrue(recorder.events.isEmpty());

        // Had the empty list added the recorder, it would hear this id through the listener.
        mManager.registerCallback(new Recorder(), Arrays.asList(ID_LOCK_AUTO_LOCK_ON));
        setAutoLock(2);
        assertTrue(recorder.events.isEmpty());
    }
}
