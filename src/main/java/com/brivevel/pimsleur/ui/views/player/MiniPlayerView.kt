/*
 * A compact lesson bar that embeds an AudioController, shrinks it at creation and fills a gradient
 * and titles from a Lesson. The host must pair registerAudioController with
 * unregisterAudioController so the controller gets play/pause events only while it is shown.
 */
package com.brivevel.pimsleur.ui.views.player

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import kotlinx.android.synthetic.main.mini_player_view.view.*
import org.greenrobot.eventbus.EventBus

class MiniPlayerView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.mini_player_view, this, true)

        controller.setMiniPlayerSize()
    }

    fun setData(lesson: Lesson) {
        content.background = lesson.bg.make(GradientDrawable.Orientation.LEFT_RIGHT)
        // lesson.number is zero-based, so number 0 is shown as "Lesson 1".
        lesson_title.text = "Lesson ${lesson.number + 1}"
        level_title.text = lesson.level
    }

    fun registerAudioController() {
        // EventBus throws if the same controller is registered twice without unregistering in
        // between.
        EventBus.getDefault().register(controller)
    }

    fun unregisterAudioController() {
        EventBus.getDefault().unregister(controller)
    }
}
