/*
 * Obtains a device position for any number of registered LocationCallback listeners and reports
 * each outcome to all of them. One shared instance owns the callback list, the system
 * LocationManager and the default SharedPreferences. addCallbackAndLocate either replays the
 * position held by PrayerTimes, or runs a search that tries recent cached fixes, then a position
 * saved in preferences, and only then live updates from the network and GPS providers. A
 * main-looper message armed at the start of each live search becomes a failure after 15 seconds
 * unless a fix arrives first. geocodeLocation separately turns a position into a LocationBean,
 * falling back to the nearest LocationDatabase entry when the Geocoder gives nothing.
 */
package com.zenlanor.muslim.qibla;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.database.LocationDatabase;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.util.NetworkUtil2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位管理器，根据传入的定位回调通知定位服务，通过网络或GPS服务获取定位消息
 */
public final class LocationFinder implements LocationListener {

    /**
     * Created lazily by getInstance, so every caller shares one callback list and one listener
     * registration.
     */
    private static LocationFinder instance = null;
    /**
     * Registered listeners, each held at most once; every notification below iterates it while
     * holding this object's lock.
     */
    private List<LocationCallback> callbacks = new ArrayList<LocationCallback>();

    private SharedPreferences prefs;
    private LocationManager locationManager;
    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000. Cached and saved fixes older than
     * this are ignored.
     */
    private static final long PREFETCH_TIMEOUT = 15 * 60 * 1000L;

    /**
     * Runs on the main thread. Message 100 is the live-search timeout: startLocating posts it with
     * a 15000 ms delay. If it fires it is handled as a null fix, which stops updates and sends
     * onFailed to every callback. Paths that deliver a fix or report unavailability remove it
     * first.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				onLocationChanged((Location) null);
				break;
			default:
				break;
			}
		}
    };
    
    /**
     * Synchronized so concurrent first calls cannot build two instances; the context passed is
     * MuslimApplication's instance.
     */
    public final static synchronized LocationFinder getInstance() {
        if (null == instance) {
            instance = new LocationFinder(MuslimApplication.getInstance());
        }
        return instance;
    }

    private LocationFinder(final Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        locationManager = (LocationManager) (MuslimApplication.getInstance().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * 定位的主要方法，该方法将调用者传入的定位回调方法存储在列表中，并根据参数发起定位操作
     * 
     * @param callback 定位回调
     * @param useSavedLocation true时直接使用已保存的位置，false时发起实际的定位操作
     */
    public final synchronized void addCallbackAndLocate(final LocationCallback callback, final boolean useSavedLocation) {
        // A repeated registration is ignored (contains uses equals), so a callback re-added for
        // each search is still notified once per event.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // Runs even when callback is null or already present, so this also restarts a search for
        // the existing listeners. Callbacks fired synchronously by startLocating run while this
        // method's lock is held; Java locks are reentrant, so the nested synchronized blocks do
        // not block.
        startLocating(useSavedLocation);
    }

    /**
     * 添加定位回调
     * 
     * @param callback 定位回调
     */
    public final synchronized void addCallback(final LocationCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 移除定位回调消息
     * 
     * @param callback 回调消息
     */
    public final synchronized void removeCallback(final LocationCallback callback) {
        if (null != callback) {
            int i = callbacks.size();
            if (i > 0) {
                // Walks from the last index down so a removal never shifts an element not yet
                // visited; matching is by identity, so every entry that is this exact object is
                // removed.
                for (--i; i >= 0; --i) {
                    if (callbacks.get(i) == callback) {
                        callbacks.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 停止定位操作
     */
    public final void stopUpdates() {
        // Only unregisters from the LocationManager; the timeout message and the callback list are
        // left as they are.
        if (null != locationManager) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * 通知回调地理位置信息不可用
     */
    private synchronized void notifyLocationUnavailable() {
        // Unavailability is reported through onUnavailable.
        for (final LocationCallback callback : callbacks) {
            callback.onUnavailable();
        }
    }

    // LocationListener接口实现
    @Override
    public final void onLocationChanged(final Location location) {
        // A null location is the failure signal. It comes from the timeout message, or from
        // startLocating(true) when PrayerTimes.getLocation() returns null.
        if (null == location) {
            // Updates are removed on failure too, so no provider fix follows an onFailed.
            locationManager.removeUpdates(this);
            synchronized (this) {
                for (final LocationCallback callback : callbacks) {
                    callback.onFailed();
                }
            }
        } else {
            // Cancels the pending timeout so a successful search is not reported as failed
            // afterwards.
            timeoutHandler.removeMessages(100);
            final double latitude = location.getLatitude(), longitude = location.getLongitude();
            final SharedPreferences.Editor editor = prefs.edit();
            // Stored as floats, so coordinates keep about seven significant digits; startLocating
            // reads these keys back as its second fallback and treats a zero latitude or longitude
            // as absent.
            editor.putFloat("location_finder_latitude", (float) latitude);
            editor.putFloat("location_finder_longitude", (float) longitude);
            editor.putLong("location_finder_time", System.currentTimeMillis());
            editor.putString("location_finder_provider", location.getProvider());
            // commit writes synchronously, so the saved fix is stored before the callbacks run.
            editor.commit();
            // A search ends at its first fix; updates are removed, so a new search needs another
            // startLocating call.
            locationManager.removeUpdates(this);
            synchronized (this) {
                for (final LocationCallback callback : callbacks) {
                    callback.onLocated(location);
                }
            }
        }
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(final String provider) {
        // Replays the position held by PrayerTimes instead of starting a live search.
        startLocating(true);
    }

    @Override
    public final void onProviderDisabled(final String provider) {
    }

    private void startLocating(final boolean useSavedLocation) {
        if (useSavedLocation) {
            // PrayerTimes.getInstance runs before the static getLocation; its return value is not
            // used.
            PrayerTimes.getInstance(MuslimApplication.getInstance());
            onLocationChanged(PrayerTimes.getLocation());
        } else {
        	// Arms the timeout before anything else; the check near the end uses whether this
        	// message is still queued to decide if a live request is needed.
        	timeoutHandler.sendEmptyMessageDelayed(100, 15000);
            // 回调定位启动消息
            synchronized (this) {
                for (final LocationCallback callback : callbacks) {
                    callback.onSearching();
                }
            }

            // 获取缓存的定位信息
            float minAccuracy = Float.MAX_VALUE;
            // Chooses, among the last known fixes of all providers newer than 15 minutes, the one
            // with the smallest accuracy radius. Example: a network fix 5 minutes old with
            // accuracy 40 m and a GPS fix 20 minutes old with accuracy 10 m give the network fix,
            // since the GPS one is older than minTime.
            Location bestResult = null;
            final long minTime = System.currentTimeMillis() - PREFETCH_TIMEOUT;

            for (final String provider : locationManager.getAllProviders()) {
                final Location lastLocation = locationManager.getLastKnownLocation(provider);

                if (lastLocation != null) {
                    final float accuracy = lastLocation.getAccuracy();
                    if (lastLocation.getTime() > minTime && accuracy < minAccuracy) {
                        bestResult = lastLocation;
                        minAccuracy = accuracy;
                    }
                }
            }
            // 如果没有获取到缓存的定位信息，使用上次保存的定位信息
            if (bestResult == null) {
                final float latitude = prefs.getFloat("location_finder_latitude", 0);
                final float longitude = prefs.getFloat("location_finder_longitude", 0);
                final long lastTime = prefs.getLong("location_finder_time", 0);
                final String provider = prefs.getString("location_finder_provider", null);

                // The saved fix counts only if a provider name was stored, both coordinates are
                // non-zero and it is under 15 minutes old; its accuracy and time are not restored.
                if (provider != null && latitude != 0 && longitude != 0 && System.currentTimeMillis() - lastTime < PREFETCH_TIMEOUT) {
                    bestResult = new Location(provider);
                    bestResult.setLatitude(latitude);
                    bestResult.setLongitude(longitude);
                    onLocationChanged(bestResult);
                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // With neither GPS nor network enabled no request could succeed, so the
                    // timeout is cancelled and onUnavailable is sent at once.
                    timeoutHandler.removeMessages(100);
                    notifyLocationUnavailable();
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !NetworkUtil2.isNetworkConnected(MuslimApplication.getInstance())) {
                    // Network is the only enabled provider but there is no connectivity, so this
                    // is reported as unavailable too. In any other case the timeout stays armed
                    // and the live request below runs.
                    timeoutHandler.removeMessages(100);
                    notifyLocationUnavailable();
                }
            } else {
                // A recent cached fix ends the search here; onLocationChanged cancels the timeout,
                // so the request below is skipped.
                onLocationChanged(bestResult);
            }
            // A branch above that delivered a fix or reported unavailability has cancelled the
            // timeout. Then no request is made, since nothing would end it.
            if (!timeoutHandler.hasMessages(100)) {
                return;
            }
            // 发起定位请求
            try {
                // Each provider is registered only if the device has it, with zero minimum time
                // and distance; both feed onLocationChanged and whichever reports first ends the
                // search. An IllegalArgumentException from either call is swallowed, leaving the
                // timeout to report failure.
                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
            } catch (final IllegalArgumentException e) {
            }
        }
    }

    /**
     * 通过Geocoder获取该位置的地址信息，若无结果则从城市库中查找离该位置最近的城市
     * 
     * @param location 地理信息
     * @param context 上下文
     * @return 城市信息
     */
    public static LocationBean geocodeLocation(final Location location, final Context context) {
        boolean isGeocodeValid = true;
        // Geocoder.getFromLocation blocks, which is why LocationPickerDialog calls this method on
        // a worker thread.
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        final LocationBean bean = new LocationBean();
        try {
            List<Address> addresses = null;
            try {
                // Asks for at most one address.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (final IOException e) {
                // No network or no geocoder service: handled as no address, so the database
                // fallback below still runs.
                e.printStackTrace();
            }
            // Only the first address is used; its coordinates replace the input's, and the
            // district is filled only when the value just stored by setCity equals "US" ignoring
            // case.
            if (addresses != null && addresses.size() > 0) {
                isGeocodeValid = true;
                final Address address = addresses.get(0);
                bean.setLatitude(address.getLatitude());
                bean.setLongitude(address.getLongitude());

                bean.setCityCode(address.getAddressLine(0));
                bean.setProvince(address.getCountryName());
                bean.setCountry(address.getLocality());
                bean.setCity(address.getCountryCode());
                if(bean.getCity() != null && bean.getCity().equalsIgnoreCase("US"))
                	bean.setDistrict(address.getAdminArea());
            } else {
                isGeocodeValid = false;
            }
            // A null or empty result, including one left by an IOException, switches to the
            // nearest city from LocationDatabase; if that returns null too, no field of the bean
            // is set here.
            if (!isGeocodeValid) {
                LocationDatabase.getInstance();
                final LocationBean local = LocationDatabase.findNearestLocation(location.getLatitude(), location.getLongitude());
                if (null != local) {
                    bean.setLatitude(local.getLatitude());
                    bean.setLongitude(local.getLongitude());
                    bean.setAltitude(local.getAltitude());
                    bean.setTimeZone(local.getTimeZone());
                    bean.setCountry(local.getCountry());
                    bean.setProvince(local.getProvince());
                    bean.setCity(local.getCity());
                    if(bean.getCity() != null && bean.getCity().equalsIgnoreCase("US"))
                    	bean.setDistrict(local.getDistrict());
                }
            }
        } catch (final Exception e) {
            // Any other exception skips the rest. The bean is returned as filled so far.
            e.printStackTrace();
        }
        // Never null; callers tell whether anything was found by checking its fields.
        return bean;
    }
}
