/*
 * Modal shown before a lesson download, warning the user to keep the app open. Call
 * setNotification first to supply the lesson. On confirm, postFun records in preferences that the
 * warning was shown, then hands the lesson to MainActivity.processDownload.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.PreferencesUtils
import com.brivevel.pimsleur.models.InAppNotificationModel
import com.brivevel.pimsleur.models.Lesson

class DownloadFileNotification(context: Context) : InAppNotification(context) {

    companion object { const val TAG = "DownloadFileNotification" }

    private lateinit var lesson: Lesson

    init {
        set(InAppNotificationModel(Database.instance.getAssetsIcon("download_file.png",
            context)!!,
            "Download file",
            "Please do not close the application! You can use other apps with this application in foreground. If you close it, the downloading will stop.",
            "Ok. Download file"))
    }

    fun setNotification(lesson: Lesson) {
        this.lesson = lesson
    }

    /**
     * The cast below throws ClassCastException if this view was built with a context other than
     * MainActivity.
     */
    override fun postFun() {
        PreferencesUtils.saveBoolean(PreferencesUtils.DOWNLOAD_NOTIFICATION_SHOWN, true)
        (context as MainActivity).processDownload(lesson)
    }
}
