/*
 * Rebuilds the flow table for version 8, making hash nullable again and adding a cmd_id column.
 */
package migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migration7To8 extends Migration {

    public Migration7To8() {
        super(7, 8);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The copy-drop-rename sequence is needed because SQLite cannot relax a NOT NULL column in
        // place.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_flow` (`id` TEXT NOT NULL, `hash` TEXT, `main` INTEGER NOT NULL, `cmd_id` TEXT, `flow_json` TEXT, PRIMARY KEY(`id`))");
        // cmd_id is left out of the column list, so every copied row gets NULL for it.
        database.execSQL("INSERT INTO `_new_flow` (`main`,`id`,`flow_json`,`hash`) SELECT `main`,`id`,`flow_json`,`hash` FROM `flow`");
        database.execSQL("DROP TABLE `flow`");
        database.execSQL("ALTER TABLE `_new_flow` RENAME TO `flow`");
    }
}
