/*
 * Keeps the operators in one table of "recharge.db", version 1. Its TEXT columns are generated
 * from the Table.Name constants. onCreate builds the table from those constants, saveOperators
 * replaces every row in one transaction, and findCursor runs raw queries for readers. Adding a
 * constant changes both the schema and the inserted values. A device that already has the database
 * keeps the old table until the version is raised, because only onUpgrade drops and rebuilds it.
 */
package multi.atoz_multi.recharge.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local SQLite store of the operators that Login receives; the recharge and bill screens read
 * them back by serviceName.
 */
public class DB extends SQLiteOpenHelper {

    public static class Table {
        public static final String OPERATOR = "operator";

        /** Columns of the operator table. */
        public enum Name {
            /**
             * The declaration order is the column order. The constant with ordinal 0 is written
             * without a leading comma.
             */
            serviceName, operatorId, operatorName, imgUrl, instantPayCode
        }
    }

    public DB(Context context) {
        super(context, "recharge.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Gives "CREATE TABLE operator (serviceName TEXT, operatorId TEXT, ...)", with one TEXT
        // column per constant in declaration order.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + Table.OPERATOR + " (");
        for (Table.Name column : Table.Name.values()) {
            sql.append(column.ordinal() == 0 ? "" : ", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away the stored operators; the next successful login writes them again
        // through saveOperators.
        db.execSQL("DROP TABLE IF EXISTS " + Table.OPERATOR);
        onCreate(db);
    }

    /**
     * The caller has to close the returned cursor. A ? in the query is bound, in order, from
     * selectionArgs.
     */
    public Cursor findCursor(String query, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(query, selectionArgs);
    }

    /**
     * Replaces the stored operators with the given list; each item carries the column names as
     * keys.
     */
    public void saveOperators(JSONArray operators) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting inside the transaction means an item that is not an object leaves the old
            // rows. The throw reaches finally without setTransactionSuccessful, so the delete is
            // rolled back.
            db.delete(Table.OPERATOR, null, null);
            for (int i = 0; i < operators.length(); i++) {
                JSONObject operator = operators.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (Table.Name column : Table.Name.values()) {
                    // optString gives an empty string for a missing key, so a partial item is
                    // still saved, with blank columns.
                    values.put(column.toString(), operator.optString(column.toString()));
                }
                db.insert(Table.OPERATOR, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
