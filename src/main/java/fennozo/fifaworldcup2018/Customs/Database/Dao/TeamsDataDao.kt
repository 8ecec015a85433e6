/*
 * Room data-access interface for per-team rows keyed by teamId. Since teamId is the primary key
 * and is not generated, insert with REPLACE already overwrites an existing team. deleteInsert does
 * the same work inside a single transaction.
 */
package fennozo.fifaworldcup2018.Customs.Database.Dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import fennozo.fifaworldcup2018.Customs.Database.Tables.TeamsData

@Dao
interface TeamsDataDao {

    @Query("SELECT * from TeamsData ORDER BY teamId ASC")
    fun getAll(): List<TeamsData>

    @Insert(onConflict = REPLACE)
    fun insert(teamData: TeamsData)

    @Query("DELETE from TeamsData")
    fun deleteAll()

    /**
     * This is a primary-key lookup, so the list holds zero or one row and the ORDER BY has no
     * effect.
     */
    @Query("SELECT * FROM TeamsData WHERE teamId = :teamId ORDER BY teamId ASC")
    fun getOne(teamId: Int): List<TeamsData>

    @Query("DELETE from TeamsData where teamId = :teamId")
    fun deleteOne(teamId: Int)

    @Transaction
    fun deleteInsert(teamData: TeamsData) {
        deleteOne(teamData.teamId)
        insert(teamData)
    }
}
