package connection.settings;

import android.content.Context;

import app.connection2.FailoverMode;

import app.storage.SharedPrefs;

/**
 * Класс управления настройками подключения.
 */
public class ConnectionSettings {
    public static final Object lock = new Object();
    public volatile static ConnectionSettings instance = null;
    /**
     * Возвращает инстанс класса.
     * Если его нет, создает new instance и возвращает.
     * Если инстанс уже создан, то возвращает его.
     */
    public static ConnectionSettings getInstance() {
        // Double-checked locking on a volatile field. The local copy avoids re-reading the
        // volatile once the instance exists.
        ConnectionSettings localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ConnectionSettings();
                }
            }
        }
        return localInstance;
    }

    /**
     * connectionKey is passed as the last argument of every SharedPrefs call here. The other keys
     * name individual values.
     */
    public final String connectionKey = "CONNECTION";
    public final String connectionRuleKey = "CONNECTION_RULE";
    public final String repetitionsKey = "NUMBER_REPETITIONS";
    public final String successIdKey = "SUCCESS_CONNECTION_ID";

    public FailoverMode getConnectionRule(final Context context) {
        // Despite its name, fileName holds the stored rule label. A missing or empty label falls
        // back to PRIMARY_ONLY.
        String fileName = SharedPrefs.getInstance().getString(connectionRuleKey, context, connectionKey);
        if (fileName == null || fileName.isEmpty()) {
            return FailoverMode.PRIMARY_ONLY; // по умолчанию
        }
        return FailoverMode.fromLabel(fileName);
    }

    /**
     * Сохраняет число повторений
     */
    public void setRepetitions(final Context context, int repetitions) {
        SharedPrefs.getInstance().putInt(repetitionsKey, repetitions, context, connectionKey);
    }

    /**
     * Сохраняет ID успешного подключения
     */
    public void setSuccessConnectionId(final Context context, String id) {
        SharedPrefs.getInstance().putString(successIdKey, id, context, connectionKey);
    }

    /**
     * Set the Failover strategy on the connection settings.
     */
    public void setConnectionRule(final Context context, FailoverMode connectionRule) {
        // Stores the mode's label, which getConnectionRule maps back with fromLabel.
        // connectionRule must not be null.
        SharedPrefs.getInstance().putString(connectionRuleKey, connectionRule.label, context, connectionKey);
    }

    /**
     * Get the number of repetitions from the connection settings.
     */
    public int getRepetitions(final Context context) {
        int repetitions = SharedPrefs.getInstance().getInt(repetitionsKey, context, connectionKey);
        // -1 is treated as unset and read as 0, so a stored -1 also comes back as 0.
        if (repetitions == -1) {
            return 0;
        }
        return repetitions;
    }

    /**
     * ID успешного подключения
     */
    public String getSuccessConnectionId(final Context context) {
        return SharedPrefs.getInstance().getString(successIdKey, context, connectionKey);
    }
}
