/*
 * Slider that sets playback speed, where each slider position indexes the five-entry speeds table
 * and position 2 is normal speed. On API 23 and up it writes the speed to the shared PlayerService
 * media player and stores the position there, and setProgress() reads that position back for the
 * same lesson. Below API 23 it shows a notice instead, with a flag so that one drag opens the
 * notice only once. After each change it compares the playing state before and after, and calls
 * pause or play if the state flipped.
 */
package com.brivevel.pimsleur.ui.views.player

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.SeekBar

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification.SystemUpdateNotification

class SpeedView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.speed_view, this)
        findViewById<SeekBar>(R.id.speed_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // progress indexes speeds directly, so the slider range must stay within 0..4; for
                // example, progress 3 gives 1.5f.
                changeSpeed(speeds[progress], progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Clearing the flag at the end of a drag lets the next drag show the notice again.
                if (updateSystemNotificationOpened)
                    updateSystemNotificationOpened = false
            }
        })
    }

    val speeds = floatArrayOf(0.5f, 0.75f, 1f, 1.5f, 1.75f)

    /**
     * The slider is left untouched unless the service holds this lesson id, and below API 23 it is
     * never moved.
     */
    fun setProgress(id: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PlayerService.lessonId == id)
            findViewById<SeekBar>(R.id.speed_seek_bar).progress = PlayerService.currentSpeedPosition
    }

    private var updateSystemNotificationOpened = false

    private fun changeSpeed(speed: Float, speedPosition: Int) {
        // The playing state is captured before the speed change so it can be compared after it.
        val isPlaying = PlayerService.isPlaying()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlayerService.mediaPlayer.playbackParams =
                PlayerService.mediaPlayer.playbackParams.setSpeed(speed)
            PlayerService.currentSpeedPosition = speedPosition
        } else {
            // Playback speed needs API 23; tell the user once per drag
            if (!updateSystemNotificationOpened) {
                updateSystemNotificationOpened = true
                val fragment = ModalFragment(SystemUpdateNotification(context))
                fragment.show(
                    (context as MainActivity).supportFragmentManager,
                    SystemUpdateNotification.TAG
                )
            }
        }

        // If setting the speed flipped the state, it is put back. Paused before and playing now
        // leads to pause; playing before and stopped now leads to play.
        if (PlayerService.isPlaying() != isPlaying && !isPlaying)
            PlayerControlsUtils.pause(context as MainActivity)
        else if (PlayerService.isPlaying() != isPlaying && isPlaying)
            PlayerControlsUtils.play(context as MainActivity)
    }

}
