/*
 * Keeps one shared location listener and decides when it is registered with the Android
 * LocationManager. In continuous mode it stays registered on the best enabled fine-accuracy
 * provider. In the other modes, run() is posted on a Handler and alternates a 30-second search
 * with a 10-minute wait. setUpdateType, setLocationEnabled and pause/resume change the flags
 * useLocation, findLocationInHandler and pauseLocationUpdates, which run() reads. initialize must
 * supply the LocationManager before updates can be registered, and getLocation reads last known
 * fixes rather than listener callbacks.
 */
package com.fenvetra.android.alpha;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.ListIterator;

/**
 * This class is a wrapper around LocationManager that controls how often
 * location updates are requested from the location provider.
 */
public class WolframAlphaLocationManager implements Runnable, LocationListener {
    
    private static WolframAlphaLocationManager instance = new WolframAlphaLocationManager();
    
    public static WolframAlphaLocationManager getInstance() {
        return instance;
    }
    
    boolean useLocation = false;
    
    private LocationManager locationManager = null;
    private Criteria locationProviderCriteria = null;
    /**
     * Built with the no-argument constructor during class initialization, so it posts to the
     * Looper of the thread that first loads this class.
     */
    private Handler handler = new Handler();
    
    public final int UPDATE_CONTIUOUSLY = 0;
    public final int UPDATE_OCCASIONALLY = 1;
    public final int UPDATE_ONCE = 2;
    
    /**
     * When true, the next run() starts a search. run() clears it after requesting, and sets it
     * again only in occasional mode.
     */
    private boolean findLocationInHandler = true;
    /**
     * Milliseconds: 600000 is 10 minutes between searches, and the timeout below is 30 seconds per
     * search.
     */
    private final int OCCASIONAL_INTERVAL = 600000;
    private final int OCCASIONAL_SEARCH_TIMEOUT = 30000;
    private boolean pauseLocationUpdates;
    
    /**
     * -1 matches none of the mode constants, so the first setUpdateType call always takes effect.
     */
    private int updateType = -1;
    private int DEFAULT_LOCATION_INTERVAL = 1;
    
    private WolframAlphaLocationManager() {

        locationProviderCriteria = new Criteria();
        locationProviderCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationProviderCriteria.setAltitudeRequired(false);
        locationProviderCriteria.setBearingRequired(false);
        locationProviderCriteria.setSpeedRequired(false);
    }
    
    public void setUpdateType(int type) {
        
        if (updateType != type) {
            updateType = type;

            if (updateType == UPDATE_CONTIUOUSLY) {
                findLocationInHandler = false;
                // Removing first and then registering makes the listener use whichever provider
                // getBestProvider picks now.
                requestLocationUpdates(false);
                requestLocationUpdates(true);
            }
            else {
                pauseLocationUpdates = false;
                findLocationInHandler = true;
                // Drops a queued cycle so the immediate run() starts one fresh 30-second search
                // instead of running alongside an older one.
                handler.removeCallbacks(this);
                run();
            }
        }
    }
    
    public int getUpdateType() {
        return updateType;
    }
    
    public void initialize(LocationManager locationManager) {
        this.locationManager = locationManager;
    }
    
    public boolean isLocationEnabled() {
        return useLocation;
    }
    
    public void setLocationEnabled(boolean enabled) {
        
        if (useLocation != enabled && enabled) {
            if (updateType == UPDATE_CONTIUOUSLY) {
                requestLocationUpdates(false);
                requestLocationUpdates(true);
            }
            else {
                // In the handler modes, this makes the next run() start a search rather than only
                // remove updates.
                findLocationInHandler = true;
            }
        }
        useLocation = enabled;
        if (!enabled) {
            requestLocationUpdates(false);
        }
    }
    
    public Location getLocation() {
        
        Location loc = null;
        
        if (useLocation) {
            
            List<String> locatorList = locationManager.getAllProviders();
            String locationProvider = locationManager.getBestProvider(locationProviderCriteria, true);
            
            // With no enabled provider matching the criteria, null is returned and the fallback
            // list is never tried.
            if (locationProvider != null) {
                
                loc = locationManager.getLastKnownLocation(locationProvider);
                
                if (loc == null) {
                    // fall back to the other providers, last one first
                    ListIterator<String> locatorIter = locatorList.listIterator(locatorList.size());
                    while (locatorIter.hasPrevious()) {
                        loc = locationManager.getLastKnownLocation(locatorIter.previous());
                        if (loc != null) {
                            break;
                        }
                    }
                }
            }
        }

        return loc;
    }
    
    private void requestLocationUpdates(boolean request) {
        
        if (locationManager != null) {
            if (isLocationEnabled() && request) {
                String locationProvider = locationManager.getBestProvider(locationProviderCriteria, true);
                if (locationProvider != null) {
                    // The minimum time is 1 * 10 * 1000 = 10000 ms and the minimum distance is 10
                    // metres.
                    locationManager.requestLocationUpdates(locationProvider, 
                                                           DEFAULT_LOCATION_INTERVAL * 10 * 1000, 
                                                           (float)10.0, this);
                }
            }
            else {
                // Reached both when request is false and when location is disabled, so a request
                // made while disabled removes updates instead.
                locationManager.removeUpdates(this);
            }
        }
    }
    
    public void startLocationUpdates() {
        if (updateType == UPDATE_CONTIUOUSLY) {
            requestLocationUpdates(true);
        }
        else {
            handler.removeCallbacks(this);	// a cycle already queued is not run twice
            run();
        }
    }
    
    public int getDefaultLocationInterval() {
        return DEFAULT_LOCATION_INTERVAL;
    }
    
    /**
     * The implementation of Runnable, which is invoked by the handler
     * 
     * Unless updates are continuous, the method reposts itself through the handler and alternately
     * requests and removes location updates on the underlying location manager.
     */
    public void run() {
    	
    	// Occasional example: run at 0 s registers, at 30 s it removes and sets the flag, and at
    	// 630 s it registers again. In UPDATE_ONCE the flag is never set again, so after the first
    	// search each run every 600 s only removes updates and reposts.
    	if (updateType != UPDATE_CONTIUOUSLY) {

    		// While paused, the else branch keeps removing updates and reposting every 10 minutes,
    		// so the cycle keeps going through the pause.
    		if (findLocationInHandler && !pauseLocationUpdates) {

    			requestLocationUpdates(true);
    			findLocationInHandler = false;
    			handler.postDelayed(this, OCCASIONAL_SEARCH_TIMEOUT); // call again after timeout interval
    		}
    		else {
    			requestLocationUpdates(false);
			
    			if (updateType == UPDATE_OCCASIONALLY) {
    			    findLocationInHandler = true;
    			}
    			handler.postDelayed(this, OCCASIONAL_INTERVAL); // call again after delay interval
    		}
    	} 
    }
    
    // LocationListener starts
    public void onLocationChanged(Location location) {
        // no-op    
    }
    public void onProviderDisabled(String provider) {
        // Registers again so the listener moves to the best provider that is still enabled.
        if (updateType == UPDATE_CONTIUOUSLY) {
            requestLocationUpdates(true);
        }
    }
    public void onProviderEnabled(String provider) {
        if (updateType == UPDATE_CONTIUOUSLY) {
            requestLocationUpdates(true);
        }
    }
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // no-op
    }
    // LocationListener ends

	public void pauseLocationUpdates() {
		// In the handler modes the flag alone stops run() from starting new searches. A search
		// already under way is removed at its next scheduled run.
		pauseLocationUpdates = true;
		if (updateType == UPDATE_CONTIUOUSLY) {
		    requestLocationUpdates(false);
		}
	}
	public void resumeLocationUpdates() {
		pauseLocationUpdates = false;
		if (updateType == UPDATE_CONTIUOUSLY) {
		    requestLocationUpdates(true);
		}
	}
}
