/*
 * Room auto-migration spec that renames the flow columns isMain to main and flowJson to flow_json,
 * keeping existing data under the names FlowDao2 queries; nothing runs after the migration.
 */
package app.flow;

import androidx.room.RenameColumn;

import androidx.room.migration.AutoMigrationSpec;

import androidx.sqlite.db.SupportSQLiteDatabase;

@RenameColumn(
    tableName = "flow",
    fromColumnName = "isMain",
    toColumnName = "main"
)
@RenameColumn(
    tableName = "flow",
    fromColumnName = "flowJson",
    toColumnName = "flow_json"
)
public class FlowMigrationSpec implements AutoMigrationSpec {

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {}
}
