/*
 * Stand-in for the car service's vehicle property service, which talks to the vehicle and can't be
 * had here. It holds the vehicle's values per property id and area, and reports changes and errors
 * to the listeners of each id, as the vehicle would.
 */
package carservice;

import android.car.VehicleAreaType;
import android.car.hardware.CarPropertyConfig;
import android.car.hardware.CarPropertyValue;
import android.car.hardware.property.CarPropertyEvent;
import android.car.hardware.property.ICarProperty;
import android.car.hardware.property.ICarPropertyEventListener;
import android.os.RemoteException;

import com.android.car.internal.property.AsyncPropertyServiceRequestList;
import com.android.car.internal.property.CarPropertyConfigList;
import com.android.car.internal.property.CarSubscription;
import com.android.car.internal.property.GetPropertyConfigListResult;
import com.android.car.internal.property.IAsyncPropertyResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarPropertyServiceStandIn extends ICarProperty.Stub {
    private final Map<Integer, CarPropertyConfig<Integer>> mConfigs = new HashMap<>();
    /** Values keyed by property id, then area id. */
    private final Map<Integer, Map<Integer, CarPropertyValue<?>>> mValues = new HashMap<>();
    private final Map<Integer, Set<ICarPropertyEventListener>> mListeners = new HashMap<>();

    /** Serves the given ids: global, area 0, read-write, on-change INT32 properties. */
    public CarPropertyServiceStandIn(int... propertyIds) {
        for (int id : propertyIds) {
            mConfigs.put(id, CarPropertyConfig.newBuilder(Integer.class, id,
                            VehicleAreaType.VEHICLE_AREA_TYPE_GLOBAL)
                    .addArea(0)
                    .setAccess(CarPropertyConfig.VEHICLE_PROPERTY_ACCESS_READ_WRITE)
                    .setChangeMode(CarPropertyConfig.VEHICLE_PROPERTY_CHANGE_MODE_ONCHANGE)
                    .build());
        }
    }

    /** The vehicle's side: reports an error on a property and area to that id's listeners. */
    public void reportError(int propertyId, int areaId, int errorCode) throws RemoteException {
        report(propertyId, CarPropertyEvent.createErrorEventWithErrorCode(propertyId, areaId,
                errorCode));
    }

    private synchronized void report(int propertyId, CarPropertyEvent event)
            throws RemoteException {
        for (ICarPropertyEventListener listener
                : mListeners.getOrDefault(propertyId, Set.of())) {
            listener.onEvent(List.of(event));
        }
    }

    @Override
    public synchronized GetPropertyConfigListResult getPropertyConfigList(int[] propertyIds) {
        List<CarPropertyConfig> configs = new ArrayList<>();
        List<Integer> unsupported = new ArrayList<>();
        for (int id : propertyIds) {
            if (mConfigs.containsKey(id)) {
                configs.add(mConfigs.get(id));
            } else {
                unsupported.add(id);
            }
        }
        GetPropertyConfigListResult result = new GetPropertyConfigListResult();
        result.carPropertyConfigList = new CarPropertyConfigList(configs);
        result.unsupportedPropIds = unsupported.stream().mapToInt(Integer::intValue).toArray();
        result.missingPermissionPropIds = new int[0];
        return result;
    }

    @Override
    public synchronized void registerListener(List<CarSubscription> subscriptions,
            ICarPropertyEventListener listener) {
        for (CarSubscription subscription : subscriptions) {
            mListeners.computeIfAbsent(subscription.propertyId, id -> new LinkedHashSet<>())
                    .add(listener);
        }
    }

    @Override
    public synchronized void unregisterListener(int propertyId,
            ICarPropertyEventListener listener) {
        mListeners.getOrDefault(propertyId, new LinkedHashSet<>()).remove(listener);
    }

    @Override
    public synchronized CarPropertyValue getProperty(int propertyId, int areaId) {
        // Unknown ids give null here, while the car service's property service throws
        // IllegalArgumentException for unsupported properties.
        return mValues.getOrDefault(propertyId, Map.of()).get(areaId);
    }

    @Override
    public synchronized void setProperty(CarPropertyValue value,
            ICarPropertyEventListener listener) throws RemoteException {
        mValues.computeIfAbsent(value.getPropertyId(), id -> new HashMap<>())
                .put(value.getAreaId(), value);
        // Stores the value and reports the change at once, whereas the car service sends the write
        // to the vehicle and change events arrive from it later.
        report(value.getPropertyId(),
                new CarPropertyEvent(CarPropertyEvent.PROPERTY_EVENT_PROPERTY_CHANGE, value));
    }

    @Override
    public boolean isSupportedAndHasWritePermissionOnly(int propertyId) {
        return false;
    }

    @Override
    public int[] getSupportedNoReadPermPropIds(int[] propertyIds) {
        return new int[0];
    }

    @Override
    public CarPropertyConfigList getPropertyList() {
        // Null in this stub, unlike the car service, which returns the configs of the properties
        // the caller may read.
        return null;
    }

    @Override
    public String getReadPermission(int propertyId) {
        return null;
    }

    @Override
    public String getWritePermission(int propertyId) {
        return null;
    }

    /**
     * Empty here, so the callback never gets results; the car service answers each request through
     * it.
     */
    @Override
    public void getPropertiesAsync(AsyncPropertyServiceRequestList requests,
            IAsyncPropertyResultCallback callback, long timeoutInMs) {
    }

    @Override
    public void cancelRequests(int[] serviceRequestIds) {
    }

    @Override
    public void setPropertiesAsync(AsyncPropertyServiceRequestList requests,
            IAsyncPropertyResultCallback callback, long timeoutInMs) {
    }
}
