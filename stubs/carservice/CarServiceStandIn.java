/*
 * Stand-in for the car service, which commands the vehicle and can't be had here. It serves the
 * binders and manager class names that android.car.Car asks for in getCarManager.
 */
package carservice;

import android.car.ICar;
import android.car.ICarResultReceiver;
import android.os.IBinder;

import com.android.car.internal.ICarServiceHelper;

import java.util.List;

public class CarServiceStandIn extends ICar.Stub {
    /** Feature name of FordCarLockManager. */
    public static final String LOCK_SERVICE = "lock";
    /** Feature name of FordCarMultiDisplayManager. */
    public static final String MULTIDISPLAY_SERVICE = "multidisplay";

    private final IBinder mPropertyService;
    private final IBinder mMultiDisplayService;

    public CarServiceStandIn(IBinder propertyService, IBinder multiDisplayService) {
        mPropertyService = propertyService;
        mMultiDisplayService = multiDisplayService;
    }

    @Override
    public IBinder getCarService(String serviceName) {
        switch (serviceName) {
            case LOCK_SERVICE:
                return mPropertyService;
            case MULTIDISPLAY_SERVICE:
                return mMultiDisplayService;
            default:
                return null;
        }
    }

    @Override
    public String getCarManagerClassForFeature(String featureName) {
        switch (featureName) {
            case LOCK_SERVICE:
                return "android.car.hardware.lock.FordCarLockManager";
            case MULTIDISPLAY_SERVICE:
                return "android.car.hardware.multidisplay.FordCarMultiDisplayManager";
            default:
                return null;
        }
    }

    @Override
    public void setSystemServerConnections(ICarServiceHelper helper, ICarResultReceiver receiver) {
    }

    @Override
    public int getCarConnectionType() {
        return 0;
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        // Always false here, whereas the car service gives true for each enabled feature.
        return false;
    }

    @Override
    public int enableFeature(String featureName) {
        return 0;
    }

    @Override
    public int disableFeature(String featureName) {
        return 0;
    }

    @Override
    public List<String> getAllEnabledFeatures() {
        // Null here, while the car service returns the names of the enabled features.
        return null;
    }

    @Override
    public List<String> getAllPendingDisabledFeatures() {
        return null;
    }

    @Override
    public List<String> getAllPendingEnabledFeatures() {
        return null;
    }
}
