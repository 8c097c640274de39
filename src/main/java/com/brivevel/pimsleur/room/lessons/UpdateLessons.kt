/*
 * Applies one LessonModel write off the main thread: DELETE deletes it, and any other action
 * updates it when its id is already stored and inserts it when not.
 */
package com.brivevel.pimsleur.room.lessons

import android.os.AsyncTask

import com.brivevel.pimsleur.room.ActionType

class UpdateLessons(private val lessonDao: LessonDao, private val action: ActionType) :
    AsyncTask<LessonModel, Int, String>() {

    override fun doInBackground(vararg params: LessonModel): String {
        val model = params[0]
        when {
            action == ActionType.DELETE -> delete(model)
            // This check scans the full table and compares ids by exact string equality, so "A1"
            // and "a1" count as different lessons.
            exists(model.id) -> update(model)
            else -> insert(model)
        }
        return "Executed"
    }

    private fun exists(id: String): Boolean {
        lessonDao.all.forEach { if (it.id == id) return true }
        return false
    }

    private fun insert(lessonModel: LessonModel) {
        lessonDao.insert(lessonModel)
    }

    private fun update(lessonModel: LessonModel) {
        lessonDao.update(lessonModel)
    }

    private fun delete(lessonModel: LessonModel) {
        lessonDao.delete(lessonModel)
    }

}
