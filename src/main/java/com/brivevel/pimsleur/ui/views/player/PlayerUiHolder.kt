/*
 * Connects one lesson's audio to a player screen. It picks the downloaded file or the streaming
 * URL and asks the shared player service to load it, unless that path is already loaded. It then
 * fills the seek bar and time labels from the service's media player. EventBus calls the handlers
 * on the main thread: the prepared event resets the labels to the full length, and each update
 * event copies the play position to the UI. The length stored in `duration` by setDefaultUiState
 * is what changeUiState counts down from.
 */
package com.brivevel.pimsleur.ui.views.player

import android.content.Context
import android.media.AudioManager

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.models.AudioNotification
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.PlayerUi
import com.brivevel.pimsleur.services.FileState
import com.brivevel.pimsleur.services.PlayerReceiver
import com.brivevel.pimsleur.services.PlayerService

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerUiHolder(val activity: MainActivity, val ui: PlayerUi, val lesson: Lesson) {

    var textTimeListened = ""
    var textTimeLeft = ""
    var min = 0
    var sec = 0
    var minListened = 0
    var secListened = 0
    var minLeft = 0
    var secLeft = 0
    var duration = 0
    var currentPos = 0
    /**
     * Stays true until setDefaultUiState has read the track length.
     */
    var isWaiting = true
    private var maxVolume = 0
    /**
     * While true, updatePlayerView leaves the seek bar and labels untouched.
     */
    var changing = false

    init {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun setAudio() {
        val bgColor = lesson.bg.getMainColor(lesson.languageNum)
        val content = AudioNotification(lesson.languageNum, bgColor, lesson.level, lesson.number + 1)
        //start media
        val path =
            if (lesson.fileState == FileState.DOWNLOADED) {
                val file = File(lesson.filePath)
                if (file.exists()) lesson.filePath else lesson.url
            } else lesson.url
        processChanging(content, path)
    }

    private fun processChanging(content: AudioNotification, path: String) {
        // If the service already holds this path, no prepared event will follow, so the UI is
        // reset here directly.
        if (path != PlayerService.currentAudioUrl) {
            PlayerControlsUtils.changeSong(path, lesson.progress, content,activity)
        } else {
            setDefaultUiState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreparedEvent(event: PlayerReceiver.OnPreparedEvent) {
        setDefaultUiState()
    }

    private fun setDefaultUiState() {
        isWaiting = false
        duration = PlayerService.mediaPlayer.duration
        ui.seekBar.max = duration
        // For example, 125400 ms gives 2 minutes and 5 seconds, shown as "-2:05".
        val minutes = duration / 60000
        val seconds = duration / 1000 % 60
        ui.timeLeft.text = if (seconds < 10) "-$minutes:0$seconds" else "-$minutes:$seconds"
        ui.timeListened.text = "0:00"
        ui.seekBar.progress = 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBufferingEvent(event: PlayerReceiver.OnBuffering) {
    }

    private fun startUiUpdating() {
        // Starts playback only when the service is not already playing.
        if (!PlayerService.isPlaying()) {
            PlayerControlsUtils.play(activity)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePlayerView(event: PlayerReceiver.OnUpdateUI) {
        if (PlayerService.isPlaying() && !changing) {
            currentPos = PlayerService.mediaPlayer.currentPosition
            changeUiState(currentPos)
            ui.seekBar.progress = currentPos
        }
    }

    fun changeUiState(position: Int) {
        this.currentPos = position
        // Whole seconds from the milliseconds, truncated like the labels of setDefaultUiState.
        val fullSeconds = duration / 1000
        min = fullSeconds / 60
        sec = fullSeconds % 60
        minListened = currentPos / 60000
        secListened = currentPos / 1000 % 60
        secLeft = sec - secListened
        minLeft = min - minListened
        // Borrows a minute when the seconds go negative. With a 125000 ms track at 70000 ms, 2:05
        // minus 1:10 gives -5 seconds, which becomes 0 minutes and 55 seconds, shown as "-0:55".
        if (secLeft < 0) {
            minLeft--
            secLeft += 60
        }
        textTimeListened = if (secListened < 10) "$minListened:0$secListened" else "$minListened:$secListened"
        textTimeLeft = if (secLeft < 10) "-$minLeft:0$secLeft" else "-$minLeft:$secLeft"
        ui.timeListened.text = textTimeListened
        ui.timeLeft.text = textTimeLeft
    }

}
