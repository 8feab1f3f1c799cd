package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import app.cashbox2.LocationInfo;
import app.log.Logger;

public class LocationProvider {

  public final String TAG = LocationProvider.class.getCanonicalName();
  public static LocationProvider instance;

  public LocationManager locationManager;
  public LocationCallback callback = null;

  /**
   * Конструктор
   */
  public LocationProvider() {
  }

  /**
   * Получить единственный экземпляр LocationProvider
   *
   * @return экземпляр LocationProvider
   */
  public static LocationProvider getInstance() {
    if (instance == null) {
      instance = new LocationProvider();
    }
    return instance;
  }

  /**
   * Действия при изменении геолокации
   */
  public final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      if (location != null && callback != null) {
        callback.onLocation(new LocationInfo(location));
      }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
  };

  /**
   * Установить методы отслеживания изменений геолокации
   *
   * @param context  контекст приложения
   * @param callback обратный вызов
   */
  @SuppressLint("MissingPermission")
  public void start(Context context, LocationCallback callback) {
    this.callback = callback;

    // Получение системной службы определения геопозиции
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    //Проверка разрешений на определение геолокации
    if (!hasLocationPermission(context)) {
      return;
    }

    // Регистрация обработчика изменений геолокации через GPS каждые 10 секунд или на каждые 10 метров
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10.0F, locationListener);
    }

    // Регистрация обработчика изменений геолокации через сеть каждые 10 секунд или на каждые 10 метров
    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10.0F, locationListener);
    }

    try {
      Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
      if (location != null && callback != null) {
        callback.onLocation(new LocationInfo(location));
      } else {
        // Не удалось получить данные о местоположении
        Logger.getInstance().error(TAG, "No last known location available");
      }
    } catch (SecurityException e) {
      Logger.getInstance().error(TAG, "Security exception: " + Log.getStackTraceString(e));
    } catch (UnsupportedOperationException e) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(e));
    }
  }

  /**
   * Проверить наличие разрешения на отслеживание геолокации
   *
   * @param context контекст приложения
   * @return true - разрешить, иначе false
   */
  public final boolean hasLocationPermission(Context context) {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Остановить отслеживание изменений геолокации
   */
  public void stop() {
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
    }
  }

  /**
   * Интерфейс получения обратного вызова о некоей геопозиции
   */
  public interface LocationCallback {
    void onLocation(LocationInfo locationInfo);
  }
}
