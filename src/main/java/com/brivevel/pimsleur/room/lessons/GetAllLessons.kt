/*
 * Loads every stored LessonModel on a background thread, then posts the list to the default
 * EventBus as a LessonsReadyEvent.
 */
package com.brivevel.pimsleur.room.lessons

import android.os.AsyncTask

import org.greenrobot.eventbus.EventBus

class GetAllLessons : AsyncTask<LessonDao, Any, List<LessonModel>>() {

    override fun doInBackground(vararg params: LessonDao): List<LessonModel> {
        // Only the first DAO argument is read.
        return params[0].all
    }

    override fun onPostExecute(result: List<LessonModel>) {
        super.onPostExecute(result)
        EventBus.getDefault().post(LessonsReadyEvent(result))
    }

    class LessonsReadyEvent(val result: List<LessonModel>)

}
