// Stand-in for LitePal's model base class (not served): save() and delete() of one row.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    // The row id; 0 while the object is not stored.
    @Transient
    internal var baseObjId: Long = 0

    fun save(): Boolean {
        val db = LitePal.database(javaClass)
        val values = LitePal.values(this)
        if (baseObjId > 0) {
            return db.update(LitePal.tableName(javaClass), values, "${LitePal.ID_COLUMN} = ?", arrayOf("$baseObjId")) > 0
        }
        baseObjId = db.insert(LitePal.tableName(javaClass), null, values)
        if (baseObjId < 0) baseObjId = 0
        return baseObjId > 0
    }

    fun delete(): Int {
        if (baseObjId <= 0) return 0
        val count = LitePal.database(javaClass).delete(LitePal.tableName(javaClass), "${LitePal.ID_COLUMN} = ?", arrayOf("$baseObjId"))
        baseObjId = 0
        return count
    }
}
