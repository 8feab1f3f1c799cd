package app.core;

import android.content.Context;
import android.content.Intent;

import com.torrovik.tap2phonenative.hal.IsolatedService;

import app.log.Logger;

public class IsolatedServiceBinder {
  public static IsolatedServiceBinder instance;

  public static final String TAG = "";

  public IsolatedServiceConnection connection;

  /**
   * Конструктор
   */
  public IsolatedServiceBinder() {
    this.connection = new IsolatedServiceConnection();
  }

  /**
   * Получить единственный экземпляр IsolatedServiceBinder
   *
   * @return экземпляр IsolatedServiceBinder
   */
  public static IsolatedServiceBinder getInstance() {
    if (instance == null) {
      instance = new IsolatedServiceBinder();
    }
    return instance;
  }

  /**
   * Подключиться к Tap2Phone
   *
   * @param context контекст приложения
   */
  public void bindIsolatedService(Context context) {
    Logger.getInstance().debug(TAG, "Bind IsolatedService");
    Intent intent = new Intent(context, IsolatedService.class);
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Получить подключение к сервису
   *
   * @return подключение к сервису
   */
  public IsolatedServiceConnection getConnection() {
    return connection;
  }
}
