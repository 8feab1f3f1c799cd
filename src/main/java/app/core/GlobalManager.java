package app.core;

import android.content.Context;

import com.sdk.common.logics.common.cashboxlogic.CashboxEngine;

import app.receiver.ReceiverManager;
import app.cashbox2.AppSettings;
import app.cashbox2.LocationInfo;
import app.cashbox2.BaseActivity;
import app.log.Logger;
import ui.activity.ActivityTracker;

public class GlobalManager {

  public static final String TAG = "com.sdk.common.logics.common.globalmanager.GlobalManager";
  public static volatile GlobalManager instance;
  public static final Object lock = new Object();

  public final ActivityTracker store;

  public CashboxEngine cashboxLogic;

  public ReceiverManager networkHandlers;
  public LocationProvider locationProvider;
  public ReceiptBuffer receiptBuffer;
  public LoggerSettingsMonitor loggerMonitor;
  public IsolatedServiceBinder serviceBinder;
  public final IdleManager idleManager = new IdleManager();

  public boolean initialized;
  public LocationInfo location;

  /**
   * Конструктор
   */
  public GlobalManager() {
    this.store = ActivityTracker.getInstance();
    this.networkHandlers = ReceiverManager.getInstance();
    this.locationProvider = LocationProvider.getInstance();
    this.receiptBuffer = ReceiptBuffer.getInstance();
    this.loggerMonitor = LoggerSettingsMonitor.getInstance();
    this.serviceBinder = IsolatedServiceBinder.getInstance();
    this.initialized = false;
  }

  /**
   * Получить единственный экземпляр GlobalManager
   *
   * @return экземпляр GlobalManager
   */
  public static GlobalManager getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new GlobalManager();
        }
      }
    }
    return instance;
  }

  /**
   * Запустить отслеживание изменений настроек, геолокации и прочего
   *
   * @param context контекст приложения
   */
  public void init(Context context) {
    if (initialized) {
      return;
    }
    Logger.getInstance().debug(TAG, "Register global managers");
    // System event receivers
    networkHandlers.registerBatteryReceiver(context);
    networkHandlers.registerFinishActivityReceiver(context);
    networkHandlers.registerFinishAppReceiver(context);
    networkHandlers.registerNetworkReceiver(context);
    networkHandlers.registerOrientationReceiver(context);

    // Location info
    locationProvider.start(context, this::setLocation);

    // Logger settings
    loggerMonitor.start(context, AppSettings.debug);
    if (AppSettings.tap2Phone) {
      serviceBinder.bindIsolatedService(context);
    }
    // Registers handlers for events
    registerHandlers();

    initialized = true;
  }

  /**
   * Удалить всех слушателей и очистить данные
   *
   * @param context контекст приложения
   */
  public void destroy(Context context) {
    if (!initialized) {
      return;
    }
    Logger.getInstance().debug(TAG, "Unregister global managers");
    // System event receivers
    networkHandlers.unregisterBatteryReceiver(context);
    networkHandlers.unregisterFinishActivityReceiver(context);
    networkHandlers.unregisterFinishAppReceiver(context);
    networkHandlers.unregisterNetworkReceiver(context);
    networkHandlers.unregisterOrientationReceiver(context);

    // Location info
    locationProvider.stop();

    // Logger settings
    loggerMonitor.stop();
    //Удаляем установленные хэндлеры
    clearHandlers();

    initialized = false;
  }

  /**
   * Удаляет слушателей событий
   */
  public final void clearHandlers() {
    networkHandlers.setBatteryListener(null);
    networkHandlers.setFinishActivityListener(null);
    networkHandlers.setFinishAppListener(null);
    networkHandlers.setNetworkListener(null);
    loggerMonitor.setHandler(null);
  }

  /**
   * Установить признак печатать чек или нет
   *
   * @param printCheque true - печатать чек, false не печатать чек
   */
  public void setPrintCheque(boolean printCheque) {
    receiptBuffer.setPrintCheque(printCheque);
  }

  /**
   * Установить ссылку на логику кэшбокса
   *
   * @param cashboxLogic логика кэшбокса
   */
  public void setCashboxLogic(CashboxEngine cashboxLogic) {
    this.cashboxLogic = cashboxLogic;
  }

  public ActivityTracker getStore() {
    return this.store;
  }

  public IdleManager getIdleManager() {
    return idleManager;
  }

  public IsolatedServiceBinder getServiceBinder() {
    return serviceBinder;
  }

  /**
   * Получить геолокацию
   *
   * @return координаты
   */
  public LocationInfo getLocation() {
    return location;
  }

  /**
   * Устанвоить геолокацию
   *
   * @param location координаты
   */
  public void setLocation(LocationInfo location) {
    this.location = location;
  }

  /**
   * Получить чек для печати
   *
   * @return текст чек
   */
  public String getReceipt() {
    return receiptBuffer.getReceipt();
  }

  /**
   * Добавить строку в чек
   *
   * @param data строка на добавление
   */
  public void appendReceipt(String data) {
    receiptBuffer.append(data);
  }

  /**
   * Очистить чек
   */
  public void clearReceipt() {
    receiptBuffer.clear();
  }

  /**
   * Проверка признака печатать чек или нет
   *
   * @return true - нужно печатать чек false - нет
   */
  public boolean isPrintCheque() {
    return receiptBuffer.isPrintCheque();
  }


  /**
   * Регистрация обработчиков для событий
   */
  public final void registerHandlers() {
    networkHandlers.setBatteryListener((isLow, level) -> {
      Logger.getInstance().debug(TAG, "Receive battery handler");
      // Отметка об изменении уровня заряда батареи
      store.onBatteryChanged(isLow, level);
    });

    networkHandlers.setFinishActivityListener(() -> {
      Logger.getInstance().debug(TAG, "Receive finish activity handler");
      // Закрытие текущей activity
      store.finishActivity();
    });

    networkHandlers.setFinishAppListener(() -> {
      Logger.getInstance().debug(TAG, "Receive finish cashbox handler");
      // Остановка приложения
      cashboxLogic.stopService();
      store.finishActivity();
      store.dismissWindow();
    });

    networkHandlers.setNetworkListener((isEnabled) -> {
      // Вывод уведомления
      String status = isEnabled ? "ONLINE" : "OFFLINE";
      String message = "Network state is changes to " + status;
      Logger.getInstance().debug(TAG, message);
      store.showToastSettings(new BaseActivity.ToastSettings(message, 0, 0));
    });

    networkHandlers.setOrientationListener(orientation -> {
      //Изменение текущего значения ориентации
      store.setOrientation(orientation);
    });

    loggerMonitor.setHandler(s -> {
      // Вывод уведомления о режиме отладки
      store.showToastSettings(new BaseActivity.ToastSettings(s, 0, 0));
    });
  }


}
