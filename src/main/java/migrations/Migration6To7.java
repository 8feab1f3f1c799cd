/*
 * Rebuilds the flow table for version 7 so that hash becomes NOT NULL, keeping id as the primary
 * key.
 */
package migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration6To7 extends Migration {
    public Migration6To7() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite cannot add a constraint to an existing column, so rows are copied into a new
        // table, the old table is dropped and the new one renamed.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_flow` (`id` TEXT NOT NULL, `hash` TEXT NOT NULL, `main` INTEGER NOT NULL, `flow_json` TEXT, PRIMARY KEY(`id`))");
        // Every existing flow row needs a non-null hash, or this copy breaks the new constraint.
        database.execSQL("INSERT INTO `_new_flow` (`main`,`id`,`flow_json`,`hash`) SELECT `main`,`id`,`flow_json`,`hash` FROM `flow`");
        database.execSQL("DROP TABLE `flow`");
        database.execSQL("ALTER TABLE `_new_flow` RENAME TO `flow`");
    }
}
