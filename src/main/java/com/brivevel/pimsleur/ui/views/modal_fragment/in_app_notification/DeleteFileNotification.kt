/*
 * Confirmation modal for deleting a downloaded lesson file. Call setNotification first to supply
 * the lesson and its DownloadButton. On confirm, postFun deletes the file, resets the button icon
 * and the lesson's file state, and then posts a LessonsAdapter.LessonDataChange event keyed by
 * lesson number.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context
import android.support.v4.content.ContextCompat

import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.InAppNotificationModel
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.services.FileState
import com.brivevel.pimsleur.ui.languages.levels.lessons.DownloadButton
import com.brivevel.pimsleur.ui.languages.levels.lessons.LessonsAdapter

import java.io.File

import org.greenrobot.eventbus.EventBus

class DeleteFileNotification(context: Context) : InAppNotification(context) {

    companion object { const val TAG = "DeleteFileNotification" }

    /**
     * Both lateinit fields throw UninitializedPropertyAccessException in postFun if
     * setNotification was never called.
     */
    private lateinit var lesson: Lesson
    private lateinit var downloadButton: DownloadButton

    init {
        set(InAppNotificationModel(ContextCompat.getDrawable(context, R.drawable.ic_delete)!!,
            "Delete file",
            "Are you sure you want to delete this file?",
            "Yes, delete file"))
    }

    fun setNotification(downloadButton: DownloadButton, lesson: Lesson) {
        this.lesson = lesson
        this.downloadButton = downloadButton
    }

    override fun postFun() {
        val filePath = lesson.filePath
        // The boolean returned by delete is ignored, so the reset below runs even if no file was
        // removed.
        File(filePath).delete()
        downloadButton.setDefaultIcon()
        // The state is reset to DEFAULT before the event is posted, so listeners reacting to this lesson
        // number read the updated state.
        lesson.fileState = FileState.DEFAULT
        EventBus.getDefault().post(LessonsAdapter.LessonDataChange(lesson.number))
    }
}
