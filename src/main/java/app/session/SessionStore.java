package app.session;

import android.content.Context;

import app.storage.SharedPrefs;

/**
 * Клас для хранения и получения данных сессии с помощью SharedPrefs
 */
public class SessionStore {

  public static volatile SessionStore instance;
  public static final Object lock = new Object();

  public final String SESSION_NAME = "FLOW_SESSION";
  public final String DK_KEY = "";
  public final String SPIN_KEY = "SPIN";

  public SessionStore(){

  }

  /**
   * Получить единственный экземпляр класса SessionStore
   *
   * @return экземпляр класс
   */
  public static SessionStore getInstance() {
    SessionStore localInstance = instance;
    if (localInstance == null) {
      synchronized (lock) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new SessionStore();
        }
      }
    }
    return localInstance;
  }

  /**
   * Получить значение dk из хранилища
   *
   * @param context контекст приложения
   */
  public String getDk(Context context) {
    SharedPrefs sp = SharedPrefs.getInstance();
    return sp.getString(DK_KEY, context,SESSION_NAME);
  }

  /**
   * Сохранить значение dk
   *
   * @param context контекст приложения
   * @param dk      значение dk
   */
  public void setDk(Context context, String dk) {
    SharedPrefs sp = SharedPrefs.getInstance();
    sp.putString(DK_KEY, dk, context,SESSION_NAME);
  }

  /**
   * Получить значение spin из хранилища
   *
   * @param context контекст приложения
   */
  public String getSpin(Context context) {
    SharedPrefs sp = SharedPrefs.getInstance();
    return sp.getString(SPIN_KEY, context,SESSION_NAME);
  }

  /**
   * Сохранить значение spin
   *
   * @param context контекст приложения
   * @param spin значение spin
   */
  public void setSpin(Context context, String spin) {
    SharedPrefs sp = SharedPrefs.getInstance();
    sp.putString(SPIN_KEY, spin, context,SESSION_NAME);
  }
}
