/*
 * Location helpers: they check and open GPS settings, and getGPSInfo picks the newest last-known
 * fix among the enabled providers and wraps it in GPSInfo. The shared instance holds no state.
 */
package cn.valdafen.edm2.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import cn.valdafen.edm2.bean.GPSInfo;

public class GPSUtils {
    private static GPSUtils instance;

    public static synchronized GPSUtils getInstance() {
        if (instance == null) {
            instance = new GPSUtils();
        }
        return instance;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openGpsSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 取最近一次已知位置；gpsOnly 为 false 时也接受网络定位，取最新的一个。
     * 没有权限或没有任何位置时返回 null。
     */
    @SuppressLint("MissingPermission")
    public GPSInfo getGPSInfo(Activity activity, boolean gpsOnly) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, so a disabled GPS is never asked.
            for (String provider : lm.getProviders(true)) {
                if (gpsOnly && !LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(provider);
                // The newest fix wins: if GPS last reported at time 1000 ms and the network
                // provider at 5000 ms, the network fix is returned when gpsOnly is false.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Missing location permission surfaces as SecurityException and is reported as no
            // location.
            return null;
        }
        return best == null ? null : new GPSInfo(best.getLatitude(), best.getLongitude());
    }
}
