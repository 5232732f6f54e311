package cn.velvofen.app.city;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cn.velvofen.app.util.Config;

/**
 * Finds the city the device is in, once per start: the newest last known location of the
 * enabled providers, or else one fresh fix, is turned into a city name by the Geocoder. The
 * name goes to Config.cityName (its district code to Config.cityDist when the city list holds
 * it) and the "com.zenralio.city.location" broadcast tells the screens. Without a location or
 * a city name nothing is changed or sent.
 */
public class CityLocationInit {
	public static final String ACTION_LOCATION = "com.zenralio.city.location";

	private Context mContext;

	public void init(Context context) {
		mContext = context.getApplicationContext();
		LocationManager lm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		try {
			List<String> providers = lm.getProviders(true);
			Location last = null;
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				locate(last);
			} else if (!providers.isEmpty()) {
				String provider = providers.contains(LocationManager.NETWORK_PROVIDER)
						? LocationManager.NETWORK_PROVIDER : providers.get(0);
				lm.requestSingleUpdate(provider, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						locate(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// location permission not granted: the city stays unknown
			e.printStackTrace();
		}
	}

	/** Looks the city up off the main thread, since the Geocoder may go to the network. */
	private void locate(final Location location) {
		new Thread() {
			@Override
			public void run() {
				String city = null;
				try {
					List<Address> list = new Geocoder(mContext, Locale.CHINA)
							.getFromLocation(location.getLatitude(),
									location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						city = list.get(0).getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (city == null || city.length() == 0) {
					return;
				}
				// the app names cities without the "市" suffix (青岛, not 青岛市)
				if (city.endsWith("市") && city.length() > 1) {
					city = city.substring(0, city.length() - 1);
				}
				Config.cityName = city;
				String code = CityListActivity.codeOf(mContext, city);
				if (code != null) {
					Config.cityDist = code;
				}
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						new Intent(ACTION_LOCATION));
			}
		}.start();
	}
}
