/*
 * Asks every enabled location provider for fixes and hands each fix's latitude and longitude to
 * the caller's listener on the main looper. The constructor does all the work: it checks
 * permission, then registers this object once per provider, either for a single fix or for
 * repeated fixes at the given interval. When neither location permission is granted, no request is
 * made and the listener is never called. Nothing in the class removes the registration.
 */
package com.velnoto.ftvargame.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * 透過 LocationManager 取得裝置位置，交給 onLocation。沒有權限或沒有定位來源時不回報。
 */
public class GetPositioned implements LocationListener {

    private onLocationListener listener;

    /**
     * @param interval 兩次回報間隔（毫秒）；負值（Home 所傳的 -1）只回報一次位置
     */
    public GetPositioned(Context context, int interval, onLocationListener listener) {
        this.listener = listener;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getProviders(true) lists only enabled providers, and each one reports on its own, so
        // with two providers enabled the listener can be called twice even in single-fix mode.
        for (String provider : locationManager.getProviders(true)) {
            if (interval < 0) {
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            } else {
                locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocation(location.getLatitude(), location.getLongitude());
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

    public interface onLocationListener {
        void onLocation(double latitude, double longitude);
    }
}
