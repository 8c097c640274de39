/*
 * A floating lesson card with a play/pause switcher, a close button and titles. It registers
 * itself with EventBus when built and unregisters only in stop, which runs after the close
 * animation ends; MainActivity then removes it by lesson number. Tapping the card opens the full
 * player for the stored lesson. setData must be called before any tap, because lesson is lateinit.
 * The context must be a MainActivity.
 */
package com.brivevel.pimsleur.ui.views.player

import android.animation.Animator
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.services.PlayerReceiver
import com.brivevel.pimsleur.services.PlayerService
import kotlinx.android.synthetic.main.player_die.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerDieView(context: Context) : FrameLayout(context) {
    private val database = Database.instance

    /**
     * Slot 0 holds the pause icon and slot 1 the play icon, matching the two index fields.
     */
    private val icons = arrayOf(
            database.getAssetsIcon("pause.png", context),
            database.getAssetsIcon("play.png", context)
    )

    private var pause_icon_index = 0
    private val play_icon_index = 1
    private var activity: MainActivity
    /**
     * Set by setData; tapping the content or closing before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lesson: Lesson

    init {
        // The only matching unregister is in stop, so removal is meant to go through close.
        EventBus.getDefault().register(this)

        LayoutInflater.from(context).inflate(R.layout.player_die, this, true)

        activity = context as MainActivity

        initIcons()
        SwitcherAdapter(activity, switcher)

        close_btn.setOnClickListener { close() }

        content.setOnClickListener {
            activity.setPlayerView(lesson)
        }
    }

    private fun close() {
        // Slides the card down to the screen height over 150 ms, and removal waits for
        // onAnimationEnd. A cancelled animation calls nothing, so the view stays attached and
        // subscribed.
        animate()
                .setListener(object : Animator.AnimatorListener{
                    override fun onAnimationEnd(animation: Animator?) { stop() }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {}
                })
                .y(AndroidUtils.getScreenHeight(activity).toFloat()).duration = 150
    }

    private fun stop() {
        EventBus.getDefault().unregister(this)
        // The activity finds the card by lesson number, so it must match the number passed when
        // the card was added.
        activity.removePlayerDieView(lesson.number)
    }

    fun setData(lesson: Lesson) {
        this.lesson = lesson
        val color = lesson.bg.getMainColor(lesson.languageNum)
        // MULTIPLY tints the white parts of the icon to the lesson colour and keeps the dark parts
        // dark.
        switcher_ic.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        // lesson.number is zero-based, so number 0 is shown as "Lesson 1".
        lesson_title.text = "Lesson ${lesson.number + 1}"
        level_title.text = lesson.level
    }

    private fun initIcons() {
        close_ic.setImageDrawable(Database.instance.getAssetsIcon("close.png", context))
        processSwitcherIc()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayEvent(@SuppressWarnings("unused") event: PlayerReceiver.OnPlayEvent) {
        setPauseIcon()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPauseEvent(@SuppressWarnings("unused") event: PlayerReceiver.OnPauseEvent) {
        setPlayIcon()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProcessSwitcherIc(@SuppressWarnings("unused") event: MainActivity.ProcessSwitcher) {
        processSwitcherIc()
    }

    private fun processSwitcherIc() {
        // Also runs at init, before any event, so the icon matches the state the service already
        // has.
        if (PlayerService.isPlaying()){
            setPauseIcon()
        } else {
            setPlayIcon()
        }
    }

    private fun setPauseIcon() {
        switcher_ic.setImageDrawable(icons[pause_icon_index])
    }

    private fun setPlayIcon() {
        switcher_ic.setImageDrawable(icons[play_icon_index])
    }
}
