/*
 * Polls stored logger settings on a background thread and, whenever they report logging enabled,
 * passes a translated debug-mode message to the registered handler. start launches the polling
 * thread, stop ends it, and setHandler may swap or clear the handler while that thread runs.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.sdk.common.Translator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;
import app.log.LoggerSettings;
import app.storage.SharedPrefs;
import app.storage2.JSONUtils;

public class LoggerSettingsMonitor {

  public interface SettingsHandler {
    void onDebugMode(String message);
  }

  public static final String SETTINGS_NAME = "LOGGER_SETTINGS";
  public static final String SETTINGS_KEY = "LOGGER_SETTINGS";
  public static final long CHECK_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);

  public final String TAG = LoggerSettingsMonitor.class.getCanonicalName();
  public static LoggerSettingsMonitor instance;

  public final AtomicBoolean running;
  /**
   * Loop flag of the polling thread: start sets it true, stop sets it false, and the thread exits
   * at its next loop check once it is false.
   */
  public final AtomicBoolean stopped;
  public Thread worker = null;
  public Thread interruptThread = null;
  public SettingsHandler handler = null;

  /**
   * Конструктор
   */
  public LoggerSettingsMonitor() {
    this.running = new AtomicBoolean(false);
    this.stopped = new AtomicBoolean(false);
  }

  /**
   * Получить единственный экземпляр LoggerSettingsMonitor
   *
   * @return экземпляр LoggerSettingsMonitor
   */
  public static LoggerSettingsMonitor getInstance() {
    if (instance == null) {
      instance = new LoggerSettingsMonitor();
    }
    return instance;
  }

  /**
   * Зарегистрировать обработчик на действие о смене режима
   *
   * @param handler обработчик
   */
  public void setHandler(SettingsHandler handler) {
    this.handler = handler;
  }

  /**
   * Останавливает поток проверки
   */
  public synchronized void stop() {
    this.running.set(false);
    this.stopped.set(false);
    if (worker != null) {
      worker.interrupt();
    }
    if(interruptThread != null){
      interruptThread.interrupt();
    }
  }

  /**
   * Запустить периодическую проверку настроек логирования
   *
   * @param context контекст приложения
   * @param isDebug режим отладки по умолчанию
   */
  public synchronized void start(final Context context, final boolean isDebug) {
    // A second start while the polling thread is still alive returns without action, so start
    // never launches a second poller beside a live one.
    if (this.interruptThread != null && this.interruptThread.isAlive()) return;
    this.stopped.set(true);
    this.interruptThread = new Thread(() -> {
      SharedPrefs storage = SharedPrefs.getInstance();
      // Each pass rereads the stored string, so a change saved to storage takes effect within one
      // 30-second sleep.
      while (stopped.get() && !Thread.currentThread().isInterrupted()) {
        String settings = storage.getString(SETTINGS_KEY, context, SETTINGS_NAME);
        LoggerSettings loggerSettings = new LoggerSettings(isDebug);
        // With nothing stored under the key, defaults built from isDebug decide whether the
        // message is sent.
        if (settings != null && !settings.isEmpty()) {
          loggerSettings = JSONUtils.fromJson(settings, LoggerSettings.class);
        }
        if (loggerSettings.isEnabled()) {
          // Read the handler once so a concurrent setHandler(null) cannot clear it between the
          // null check and the call.
          SettingsHandler currentHandler = handler;
          if (currentHandler != null) {
            currentHandler.onDebugMode(Translator.getInstance().get("DEBUG_MODE"));
          }
        }
        try {
          // An interrupt during this sleep, as stop sends, lands in the catch and ends the loop
          // through its break.
          Thread.sleep(half_min);
        } catch (InterruptedException e) {
          Logger.getInstance().warn(TAG, Log.getStackTraceString(e));
          break;
        }
      }
    });
    this.interruptThread.start();
  }

  public static final long half_min = 30 * 1000;
}
