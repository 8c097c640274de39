/*
 * Informational modal saying the first lessons of every level are free. Its icon is loaded from
 * app assets through Database.instance.getAssetsIcon, and since postFun is not overridden, the
 * button only closes it.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.models.InAppNotificationModel

class FreeLessonsNotification(context: Context) : InAppNotification(context) {

    companion object { const val TAG = "FreeLessonsNotification" }

    init {
        set(InAppNotificationModel(Database.instance.getAssetsIcon("man-thinking.png",
            context)!!,
            "Free lessons",
            "If you’re unsure about your level, you’re able to listen to first lessons from every level for free",
            "I understand"))
    }
}
