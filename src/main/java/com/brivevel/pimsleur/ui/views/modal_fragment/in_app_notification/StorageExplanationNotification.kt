package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.InAppNotificationModel

/**
 * With askAgain, the button asks for the permission once more; else it opens the app's settings,
 * the only way left after the user chose not to be asked again.
 */
class StorageExplanationNotification(context: Context, private val askAgain: Boolean = false) :
    InAppNotification(context) {

    companion object { const val TAG = "StorageExplanationNotification" }

    init {
        set(InAppNotificationModel(ContextCompat.getDrawable(context, R.drawable.ic_settings_black_24dp)!!,
            "Permission",
            "To download lessons you need to allow the app write external storage",
            if (askAgain) "Allow" else "Open settings"))
    }


    /**
     * Asks again, or opens this app's system details page through a "package:<name>" URI. The cast
     * fails unless the hosting context is MainActivity.
     */
    override fun postFun() {
        val activity = context as MainActivity
        // Without a lesson, so nothing new is queued for download.
        if (askAgain) return activity.processDownload(null)
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }
}
