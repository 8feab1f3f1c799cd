package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torrovik.tap2phonenative.hal.IsolatedService2;

import app.log.Logger;

public class IsolatedServiceConnection implements ServiceConnection {

  public static final String TAG = "";

  public IsolatedService2 service;
  public Boolean connected;

  /**
   * Конструктор
   */
  public IsolatedServiceConnection() {
    this.connected = false;
  }

  /**
   * Получить состояние подключения к сервису
   *
   * @return состояние подключения есть подключение true, нет - false
   */
  public Boolean isConnected() {
    return connected;
  }

  /**
   * Получить сервис
   *
   * @return сервис
   */
  public IsolatedService2 getService() {
    return service;
  }

  /**
   * При подключении к сервису
   *
   * @param componentName название компонента
   * @param iBinder       интерфейс для связи
   */
  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    this.service = IsolatedService2.Stub.asInterface(iBinder);
    this.connected = true;
    Logger.getInstance().debug(TAG, "onServiceConnected");
  }

  /**
   * При отключении от сервиса
   *
   * @param componentName название компонента
   */
  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    this.connected = false;
    Logger.getInstance().debug(TAG, "onServiceDisconnected");
  }
}
