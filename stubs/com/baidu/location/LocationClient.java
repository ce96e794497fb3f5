// Stand-in written for this project, replacing the Baidu location SDK's LocationClient: start()
// takes the newest last known fix of the platform LocationManager's providers, adds the Geocoder's
// first address line when the option asks for an address, and hands it to the registered
// listeners on the main thread; it repeats every scanSpan ms (if > 0) until stop(). When there is
// no fix (none known, or no location permission) nothing is delivered and it tries again at the
// next interval.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption locOption) {
		option = locOption;
	}

	/** Posts the first attempt to the main thread; a second start() while started does nothing. */
	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	/** Cancels pending attempts; may be called from inside onReceiveLocation. */
	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider: try the others
			}
		}
		if (best == null) {
			return null;
		}
		String address = option.isNeedAddress ? address(best.getLatitude(), best.getLongitude()) : null;
		return new BDLocation(best.getLatitude(), best.getLongitude(), address);
	}

	private String address(double latitude, double longitude) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				return found.get(0).getAddressLine(0);
			}
		} catch (IOException | IllegalArgumentException e) {
			// no geocoding service or bad coordinates: the fix is delivered without an address
		}
		return null;
	}
}
