/*
 * Process-wide queue of lessons waiting for download. If the download notice has not been shown,
 * download only shows a modal for the first queued lesson and keeps the queue. Otherwise it starts
 * one DownloadLesson task per queued lesson and empties the queue.
 */
package com.brivevel.pimsleur.granted_permissions_handlers

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.PreferencesUtils
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.services.DownloadLesson
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification.DownloadFileNotification

class StorageHandler {
  private val lessonsToDownload = ArrayList<Lesson>()

  fun addLessonsToDownload(lesson: Lesson) {
    // Lesson does not override equals, so this check only skips the very same object, not an equal
    // copy.
    if (lessonsToDownload.contains(lesson).not()) {
      lessonsToDownload.add(lesson)
    }
  }

  fun download(activity:MainActivity) {
    // If download notification wasn't shown
    if (PreferencesUtils.getBoolean(PreferencesUtils.DOWNLOAD_NOTIFICATION_SHOWN).not()) {
      val notificationContent = DownloadFileNotification(activity)
      // Throws IndexOutOfBoundsException if nothing has been queued yet.
      notificationContent.setNotification(lessonsToDownload[0])
      val fragment = ModalFragment(notificationContent)
      fragment.show(activity.supportFragmentManager, DownloadFileNotification.TAG)
    } else {
      lessonsToDownload.forEach {
        DownloadLesson(it).execute()
      }
      // Cleared only after every task has started; lessons added later wait for the next call.
      lessonsToDownload.clear()
    }
  }

  private object Holder { val instance = StorageHandler() }

  companion object {
    /**
     * Lazy init creates one shared instance on first access.
     */
    val instance: StorageHandler by lazy { Holder.instance }
  }
}
