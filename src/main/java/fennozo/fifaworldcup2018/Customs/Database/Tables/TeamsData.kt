/*
 * Room entity storing one team's data as text under a caller-supplied teamId, along with a time.
 * Inserting the same teamId again replaces the row.
 */
package fennozo.fifaworldcup2018.Customs.Database.Tables

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "TeamsData")
data class TeamsData(
        @PrimaryKey(autoGenerate = false) @ColumnInfo(name = "teamId") var teamId: Int,
        @ColumnInfo(name = "teamData") var teamData: String,
        @ColumnInfo(name = "time") var time: Long
) {
    constructor() : this(0, "0", 0L)
}
