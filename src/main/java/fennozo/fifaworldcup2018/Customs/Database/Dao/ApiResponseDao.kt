package fennozo.fifaworldcup2018.Customs.Database.Dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse

@Dao
interface ApiResponseDao {

    @Query("SELECT * from ApiResponse")
    fun getAll(): List<ApiResponse>

    @Insert(onConflict = REPLACE)
    fun insert(apiResponse: ApiResponse)

    @Query("DELETE from ApiResponse")
    fun deleteAll()

    /**
     * Returns an empty list when nothing is cached for the URL.
     */
    @Query("SELECT * FROM ApiResponse WHERE apiUrl = :url LIMIT 1")
    fun getOne(url: String): List<ApiResponse>

    @Query("DELETE from ApiResponse where apiUrl = :url")
    fun deleteOne(url: String)

    /**
     * Runs the delete and the insert as one transaction, so a reader never sees the URL with no
     * row between the two steps.
     */
    @Transaction
    fun deleteInsert(apiResponse: ApiResponse) {
        deleteOne(apiResponse.apiUrl)
        insert(apiResponse)
    }
}
