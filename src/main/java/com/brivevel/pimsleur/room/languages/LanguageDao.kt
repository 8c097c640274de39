/*
 * Declares Room access to the languageModel table: read all rows, or one row by languageIndex,
 * plus single-row insert, update and delete.
 */
package com.brivevel.pimsleur.room.languages

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface LanguageDao {
    @get:Query("SELECT * FROM languageModel")
    val all: List<LanguageModel>

    @Query("SELECT * FROM languageModel WHERE languageIndex = :id")
    fun getById(id: Int): LanguageModel

    @Insert
    fun insert(language: LanguageModel)

    @Update
    fun update(language: LanguageModel)

    @Delete
    fun delete(language: LanguageModel)
}
