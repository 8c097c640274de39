/*
 * Room database at schema version 1 holding only the LanguageModel table, reached through
 * languageDao.
 */
package com.brivevel.pimsleur.room.languages

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = [LanguageModel::class], version = 1)
abstract class LanguagesDatabase : RoomDatabase() {
    abstract val languageDao: LanguageDao
}
