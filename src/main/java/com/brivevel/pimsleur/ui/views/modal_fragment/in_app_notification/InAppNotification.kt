/*
 * Base view for one-button modal notifications. Init inflates a shared layout into the view.
 * Subclasses call set to fill the icon, title, description and button label, and override postFun
 * for their confirm action. A click dismisses the modal first and runs postFun on the main looper
 * after DISMISS_TIME.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.InAppNotificationModel
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.text_views.GilroyRegular
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragmentContentView

open class InAppNotification(context: Context) : ModalFragmentContentView(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_free_levels_dialog, this, true)
    }

    fun set(model: InAppNotificationModel) {
        findViewById<ImageView>(R.id.icon).setImageDrawable(model.icon)
        findViewById<GilroyBold>(R.id.title).text = model.title
        findViewById<GilroyRegular>(R.id.description).text = model.content
        findViewById<GilroyBold>(R.id.button_text).text = model.buttonText
        findViewById<FrameLayout>(R.id.ok_btn).setOnClickListener {
            dismissModalFragment()
            // Deferring through the main looper runs postFun on the UI thread after the dismiss
            // delay, not inside the click.
            Handler(Looper.getMainLooper()).postDelayed({
                postFun()
            }, DISMISS_TIME)
        }
    }

    /**
     * The default does nothing, so the button only closes the modal.
     */
    open fun postFun() {
    }
}
