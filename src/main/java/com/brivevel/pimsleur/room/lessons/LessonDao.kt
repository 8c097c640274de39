/*
 * Declares Room access to the lessonModel table: read all rows, one row by id, or the rows for one
 * language and level, plus single-row writes.
 */
package com.brivevel.pimsleur.room.lessons

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface LessonDao {
    @get:Query("SELECT * FROM lessonModel")
    val all: List<LessonModel>

    @Query("SELECT * FROM lessonModel WHERE id = :id")
    fun getById(id: Int): LessonModel

    /**
     * For example, language 2 and level 1 return every lesson row holding exactly those two
     * values, in no set order.
     */
    @Query("SELECT * FROM LessonModel WHERE language = :language AND level = :level")
    fun getLevelGroup(language: Int, level: Int): List<LessonModel>

    @Insert
    fun insert(lesson: LessonModel)

    @Update
    fun update(lesson: LessonModel)

    @Delete
    fun delete(lesson: LessonModel)
}
