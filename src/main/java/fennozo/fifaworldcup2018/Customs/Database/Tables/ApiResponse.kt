/*
 * Room entity for one cached response: the request URL, the response text and the time it was
 * stored. A null id lets Room assign the key on insert.
 */
package fennozo.fifaworldcup2018.Customs.Database.Tables

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "ApiResponse")
data class ApiResponse(
        @PrimaryKey(autoGenerate = true) var id: Long?,
        @ColumnInfo(name = "apiUrl") var apiUrl: String,
        @ColumnInfo(name = "response") var response: String,
        @ColumnInfo(name = "time") var time: Long
) {
    constructor() : this(null, "0", "0", 0L)
}
