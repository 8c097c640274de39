/*
 * Modal notification that asks the user to pick languages. Its content is set once in init, and it
 * keeps the base class's empty postFun, so the button only closes it.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context
import android.support.v4.content.ContextCompat

import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.InAppNotificationModel

class ChooseLanguageNotification(context: Context) : InAppNotification(context) {
    companion object {
        const val TAG = "ChooseLanguageNotification"
    }
    /**
     * The !! throws during construction if the drawable resource resolves to null.
     */
    init {
        set(InAppNotificationModel(ContextCompat.getDrawable(context, R.drawable.ic_touch_app_black)!!,
            "Choose language",
            "Please choose languages you want to learn to continue",
            "Choose languages"))
    }
}
