/*
 * Modal saying a system update is needed. On confirm, it calls MainActivity.openSystemUpdateScreen
 * after the base class has dismissed the modal.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context
import android.support.v4.content.ContextCompat

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.InAppNotificationModel

class SystemUpdateNotification(context: Context) : InAppNotification(context) {
    companion object { const val TAG = "SystemUpdateNotification" }

    init {
        set(InAppNotificationModel(ContextCompat.getDrawable(context, R.drawable.ic_system_update_black_24dp)!!,
            "Update system",
            "To use this function you need to update the system",
            "Open settings"))
    }

    /**
     * Throws ClassCastException if the hosting context is not MainActivity.
     */
    override fun postFun() {
        (context as MainActivity).openSystemUpdateScreen()
    }
}
