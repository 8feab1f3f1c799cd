/*
 * Adds the connection_parameters table for version 9, with one row per connection keyed by id.
 */
package migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration8To9 extends Migration {

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Only id, timestamp and main_connection are required; port is stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS `connection_parameters` (`id` TEXT NOT NULL, `name` TEXT, `address_type` TEXT, `protocol` TEXT, `connection_type` TEXT, `address` TEXT, `port` TEXT, `timestamp` INTEGER NOT NULL, `main_connection` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    }
}
