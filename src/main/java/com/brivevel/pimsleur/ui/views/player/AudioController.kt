/*
 * A compact player control with a play/pause switcher and replay and forward buttons. Replay and
 * forward send commands to PlayerService through PlayerControlsUtils, and SwitcherAdapter handles
 * the switcher. The starting icon comes from PlayerService.isPlaying(), and later changes arrive
 * as EventBus play, pause and ProcessSwitcher events. The view never registers itself, so its
 * owner must register and unregister it, as MiniPlayerView does. The context must be a
 * MainActivity.
 */
package com.brivevel.pimsleur.ui.views.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.services.PlayerReceiver
import com.brivevel.pimsleur.services.PlayerService
import kotlinx.android.synthetic.main.audio_controller.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioController(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val database = Database.instance

    /**
     * Slot 0 holds the pause icon and slot 1 the play icon, matching pause_icon_index and
     * play_icon_index.
     */
    private val icons = arrayOf(
            database.getAssetsIcon("pause.png", context),
            database.getAssetsIcon("play.png", context)
    )

    private var pause_icon_index = 0
    private val play_icon_index = 1
    private var activity: MainActivity

    init {
        // The layout must be inflated into this view before setIcons and setClicks run, because
        // switcher, replay and forward resolve only after inflation.
        LayoutInflater.from(context).inflate(R.layout.audio_controller, this, true)

        // A host context that is not a MainActivity throws ClassCastException here.
        activity = context as MainActivity

        setIcons()
        setClicks()
    }

    /**
     * Delivered on the main thread because the handlers change views, and only while the owner
     * keeps this controller registered.
     */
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

    private fun setPauseIcon() {
        // The pause icon is the one shown while audio is playing.
        switcher.setImageDrawable(icons[pause_icon_index])
    }

    private fun setPlayIcon() {
        switcher.setImageDrawable(icons[play_icon_index])
    }

    private fun setClicks() {
        // The switcher's click handling is delegated to SwitcherAdapter, and the returned instance
        // is not kept.
        SwitcherAdapter(activity, switcher)

        replay.setOnClickListener {
            PlayerControlsUtils.replay(activity)
        }

        forward.setOnClickListener {
            PlayerControlsUtils.forward(activity)
        }
    }

    private fun setIcons() {
        // Reads the current service state, since events only report changes made after
        // registration.
        processSwitcherIc()
        replay.setImageDrawable(database.getAssetsIcon("replay.png", context))
        forward.setImageDrawable(database.getAssetsIcon("forward.png", context))
    }

    private fun processSwitcherIc() {
        if (PlayerService.isPlaying()){
            setPauseIcon()
        } else {
            setPlayIcon()
        }
    }

    /**
     * Zeroes the gaps between the buttons, scales replay and forward by 0.857 and the switcher by
     * 0.833; a 42px button then draws at about 36px.
     */
    fun setMiniPlayerSize() {
        // The casts assume the buttons sit inside a LinearLayout in audio_controller, otherwise
        // they throw.
        var params = replay.layoutParams as LinearLayout.LayoutParams
        params.rightMargin = AndroidUtils.dpToPx(context, 0f).toInt()
        replay.layoutParams = params


        params = forward.layoutParams as LinearLayout.LayoutParams
        params.leftMargin = AndroidUtils.dpToPx(context, 0f).toInt()
        forward.layoutParams = params


        replay.scaleX = .857f
        replay.scaleY = .857f

        forward.scaleX = .857f
        forward.scaleY = .857f

        switcher.scaleX = .833f
        switcher.scaleY = .833f
    }
}
