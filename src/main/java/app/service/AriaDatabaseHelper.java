/*
 * Builds the Room database for this service and decides, before building, whether an existing file
 * may be dropped by a destructive migration. getInstance creates the single helper lazily under a
 * lock and stores it in the shared ObjectDatabaseHolder field. init consults needsMigration, which
 * also backs up the database files whenever it answers true. It then registers the migrations and
 * hands the built database to setService.
 */
package app.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.data.ObjectDatabaseHolder;
import app.log.Logger;
import app.storage2.FilesUtils;
import com.sdk.common.utils.database.room.common.ObjectDatabase;

import java.io.File;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public class AriaDatabaseHelper extends ObjectDatabaseHolder<ObjectDatabase> {
    public static final String TAG = "com.sdk.common.services.aria.AriaDatabaseService";
    public static final String DATABASE_NAME = "AriaDatabase";
    public static final int DATABASE_VERSION = 3;

    public static final Object LOCK = new Object();

    // the shared holder instance lives in ObjectDatabaseHolder
    public static AriaDatabaseHelper getInstance() {
        // The first read takes no lock; the second read inside the lock keeps two threads from
        // both creating a helper.
        AriaDatabaseHelper helper = (AriaDatabaseHelper) ObjectDatabaseHolder.instance;
        if (helper == null) {
            synchronized (LOCK) {
                helper = (AriaDatabaseHelper) ObjectDatabaseHolder.instance;
                if (helper == null) {
                    helper = new AriaDatabaseHelper();
                    ObjectDatabaseHolder.instance = helper;
                }
            }
            return helper;
        }
        return helper;
    }

    @Override
    public void init(Context context) {
        RoomDatabase.Builder builder = Room.databaseBuilder(context, ObjectDatabase.class, DATABASE_NAME);
        // Must run before build, because needsMigration copies the old files before Room can drop
        // them.
        if (needsMigration(context)) {
            builder.fallbackToDestructiveMigration();
        }
        // Migrations are added in either case; Room uses the destructive fallback only when it
        // finds no migration path.
        builder.addMigrations(ObjectDatabase.MIGRATIONS);
        setService((ObjectDatabase) builder.build());
    }

    public final boolean needsMigration(Context context) {
        // Starts true, so any failure while opening or reading the file counts as needing
        // migration.
        boolean needsMigration = true;
        try {
            File databaseFile = new File(context.getDatabasePath(DATABASE_NAME).getPath());
            if (!databaseFile.exists()) {
                // No file means nothing to migrate or back up.
                return false;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int currentVersion = db.getVersion();
            db.close();
            // With DATABASE_VERSION 3, a stored version of 2 keeps true and triggers a backup,
            // while 3 or higher gives false.
            if (DATABASE_VERSION <= currentVersion) {
                needsMigration = false;
            }
        } catch (Exception ignored) {
            //do nothing
        }
        if (needsMigration) {
            backupDatabaseFiles(context);
        }
        return needsMigration;
    }

    // copies the database files to storage before they are dropped by the destructive migration
    public final void backupDatabaseFiles(Context context) {
        try {
            File databaseFile = context.getDatabasePath(DATABASE_NAME);
            File cacheDirectory = new File(databaseFile.getParent());
            File[] files = cacheDirectory.listFiles();
            // Matches by substring, so every file in the directory whose name contains the
            // database name is copied under the same name; if listFiles returns null, the
            // resulting exception only produces the warning below.
            for (File file : files) {
                if (file.getName().contains(DATABASE_NAME)) {
                    FilesUtils.copyFile(file, new File(FilesUtils.getStorageDir().getPath(), file.getName()));
                }
            }
        } catch (Exception exception) {
            Logger.getInstance().warn(TAG, "Failed to save " + DATABASE_NAME + " on fallbackToDestructiveMigration");
        }
    }
}
