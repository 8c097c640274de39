/*
 * Room database at schema version 1 holding only the LessonModel table, reached through lessonDao.
 */
package com.brivevel.pimsleur.room.lessons

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(entities = [LessonModel::class], version = 1)
abstract class LessonsDatabase : RoomDatabase() {
    abstract val lessonDao: LessonDao
}
