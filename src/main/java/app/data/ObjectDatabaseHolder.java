package app.data;

import android.content.Context;

import com.sdk.common.utils.database.room.common.ObjectDatabase;

/**
 * Holds the program's one Room database: the concrete holder (AriaDatabaseHelper) opens it in
 * init and stores it here, and every DAO user reaches it through getInstance().getService().
 */
public abstract class ObjectDatabaseHolder<T extends ObjectDatabase> {
    public static volatile ObjectDatabaseHolder<? extends ObjectDatabase> instance;

    private T service;

    public static ObjectDatabaseHolder<? extends ObjectDatabase> getInstance() {
        return instance;
    }

    public abstract void init(Context context);

    public T getService() {
        return service;
    }

    public void setService(T service) {
        this.service = service;
    }
}
