/*
 * Declares the Room database that holds the ApiResponse and TeamsData tables and hands out one
 * shared instance. The instance is built on the application context, so no activity context is
 * kept. getInstance builds the database lazily, and destroyInstance closes and clears it.
 * DBManager calls this pair from initDB and activityDestroy.
 */
package fennozo.fifaworldcup2018.Customs.Database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import fennozo.fifaworldcup2018.Customs.Database.Dao.ApiResponseDao
import fennozo.fifaworldcup2018.Customs.Database.Dao.TeamsDataDao
import fennozo.fifaworldcup2018.Customs.Database.Tables.ApiResponse
import fennozo.fifaworldcup2018.Customs.Database.Tables.TeamsData

/**
 * Main database
 */
@Database(entities = [ApiResponse::class,TeamsData::class], version = 1)
abstract class FifaDataBase : RoomDatabase() {
    /**
     * Room generates the implementations of these DAO getters.
     */
    abstract fun apiResponseDao(): ApiResponseDao
    abstract fun teamsDataDao(): TeamsDataDao

    companion object {
        /**
         * Null until the first getInstance call, and null again after destroyInstance.
         */
        private var INSTANCE: FifaDataBase? = null
        fun getInstance(context: Context): FifaDataBase? {
            if (INSTANCE == null) {
                synchronized(FifaDataBase::class) {
                    // Every instance built here opens the same on-disk file, fifa.db, so cached
                    // rows outlive a destroy and rebuild.
                    INSTANCE = Room.databaseBuilder(context.applicationContext,
                            FifaDataBase::class.java, "fifa.db")
                            .build()
                }
            }
            return INSTANCE
        }

        /**
         * Closes the database and drops the reference; the next getInstance builds a fresh instance.
         */
        fun destroyInstance() {
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
