// Stand-in for the LitePal library (not served): rows kept in Android's SQLite, one table per class.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {
    internal const val ID_COLUMN = "_litepal_id"
    private var helper: SQLiteOpenHelper? = null
    private val tables = HashSet<Class<*>>()

    fun initialize(context: Context) {
        // Uses a fixed file name and version 1 with empty onCreate and onUpgrade, unlike LitePal,
        // which takes both from litepal.xml and upgrades its tables.
        helper = object : SQLiteOpenHelper(context.applicationContext, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        tables.clear()
    }

    // conditions[0] is the where clause, the rest are its ? arguments.
    fun where(vararg conditions: String): Query = Query(conditions[0], conditions.drop(1).toTypedArray())

    class Query(private val clause: String, private val args: Array<String>) {
        fun <T : LitePalSupport> find(modelClass: Class<T>): List<T> {
            val rows = ArrayList<T>()
            database(modelClass).query(tableName(modelClass), null, clause, args, null, null, null).use { cursor ->
                while (cursor.moveToNext()) rows.add(read(cursor, modelClass))
            }
            return rows
        }
    }

    internal fun tableName(cls: Class<*>): String = "\"${cls.simpleName}\""

    // The stored fields: declared ones of the class and its parents below LitePalSupport.
    internal fun columns(cls: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = cls
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                if (sqlType(f.type) == null) continue
                f.isAccessible = true
                fields.add(f)
            }
            c = c.superclass
        }
        return fields
    }

    /**
     * Only String, Int, Long and Boolean fields are stored, and any other field is skipped,
     * whereas LitePal also stores types such as float, double and Date.
     */
    private fun sqlType(type: Class<*>): String? = when (type) {
        String::class.java -> "TEXT"
        Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        else -> null
    }

    // The open database, with the class's table created on first use.
    internal fun database(cls: Class<*>): SQLiteDatabase {
        val db = (helper ?: error("LitePal.initialize(context) was not called")).writableDatabase
        if (tables.add(cls)) {
            val cols = columns(cls).joinToString("") { ", \"${it.name}\" ${sqlType(it.type)}" }
            db.execSQL("CREATE TABLE IF NOT EXISTS ${tableName(cls)} ($ID_COLUMN INTEGER PRIMARY KEY AUTOINCREMENT$cols)")
        }
        return db
    }

    internal fun values(row: Any): ContentValues {
        val values = ContentValues()
        for (f in columns(row.javaClass)) {
            when (val v = f.get(row)) {
                null -> values.putNull(f.name)
                is String -> values.put(f.name, v)
                is Int -> values.put(f.name, v)
                is Long -> values.put(f.name, v)
                is Boolean -> values.put(f.name, if (v) 1 else 0)
            }
        }
        return values
    }

    private fun <T : LitePalSupport> read(cursor: Cursor, cls: Class<T>): T {
        val row = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (f in columns(cls)) {
            val i = cursor.getColumnIndex(f.name)
            if (i < 0 || cursor.isNull(i)) continue
            when (f.type) {
                String::class.java -> f.set(row, cursor.getString(i))
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> f.set(row, cursor.getInt(i))
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> f.set(row, cursor.getLong(i))
                else -> f.set(row, cursor.getInt(i) != 0)
            }
        }
        row.baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN))
        return row
    }
}
