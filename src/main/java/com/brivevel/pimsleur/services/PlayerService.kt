/*
 * Plays lesson audio through one MediaPlayer shared app-wide, driven by intents whose action names
 * a command. ACTION_CHANGE loads a new URL; once it is prepared, the player starts, seeks to the
 * saved lesson progress and begins broadcasting ACTION_UPDATE_UI every second. Play, pause, seek,
 * replay and forward act on the same player, and ACTION_STOP tears it down. Each change is
 * reported as a broadcast with action NOTIFICATION and the command under ACTION. Play and pause
 * also rebuild a media-style foreground notification whose buttons send intents back here. All
 * state sits in the companion object so it persists between intents, and canPlay blocks play,
 * pause and seeking from stop until the next ACTION_CHANGE.
 */
package com.brivevel.pimsleur.services

import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.media.app.NotificationCompat.MediaStyle

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ThisApp
import com.brivevel.pimsleur.models.AudioNotification

import java.util.Timer
import java.util.TimerTask

class PlayerService : IntentService("LanvitePlayerService") {
    companion object {
        const val NOTIFICATION = "com.brivevel.pimsleur"
        const val FROM = "from"
        const val FROM_VALUE = "mediaPlayerService"
        const val ACTION = "action"
        const val ACTION_PREPARED = "action_prepared"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_PLAY = "action_play"
        const val ACTION_UPDATE_UI = "action_update_ui"
        const val ACTION_STOP = "action_stop"
        const val ACTION_COMPLETED = "action_completed"
        const val ACTION_REPLAY = "action_replay"
        const val ACTION_FORWARD = "action_forward"
        const val ACTION_CHANGE = "action_change"
        const val ACTION_SEEK_TO = "action_seek_to"

        const val ACTION_BUFFERING_CHANGE = "action_buffering_change"

        const val CONTENT = "content"
        const val SEEK_TO_VALUE = "seek_to_value"
        const val URL = "url"
        const val PERCENT = "percent"
        const val LESSON_PROGRESS = "lesson_progress"

        /**
         * Created once and reused; changeAudio resets it before each new source.
         */
        val mediaPlayer = MediaPlayer()
        var isPrepared = false
        var currentAudioUrl = ""
        var lessonProgress = 0
        /**
         * Reset to 2 by every changeAudio.
         */
        var currentSpeedPosition = 2
        var lessonId = ""
        /**
         * Cleared by stop() and set again only by changeAudio.
         */
        var canPlay = true
        /**
         * Set from the ACTION_CHANGE extras; play or pause before that throws
         * UninitializedPropertyAccessException when building the notification.
         */
        lateinit var content: AudioNotification
        private var uiUpdates: Timer? = null

        fun isPlaying() = mediaPlayer.isPlaying
    }


    override fun onHandleIntent(intent: Intent) {
        if(intent.action == null)
            return
        val action = intent.action
        // IntentService runs these one at a time on its worker thread; actions compare
        // case-insensitively and unknown ones are ignored.
        when {
            action.equals(ACTION_PLAY, ignoreCase = true) -> {
                play()
            }
            action.equals(ACTION_PAUSE, ignoreCase = true) -> {
                pause()
            }
            action.equals(ACTION_CHANGE, ignoreCase = true) -> {
                changeAudio(intent)
            }
            action.equals(ACTION_REPLAY, ignoreCase = true) -> {
                // Jumps 10,000 ms; e.g. at 4,000 ms, replay asks for -6,000 and forward for
                // 14,000.
                changePosition(mediaPlayer.currentPosition - 10000)
            }
            action.equals(ACTION_FORWARD, ignoreCase = true) -> {
                changePosition(mediaPlayer.currentPosition + 10000)
            }
            action.equals(ACTION_SEEK_TO, ignoreCase = true) -> {
                seekTo(intent)
            }
            action.equals(ACTION_STOP, ignoreCase = true) -> {
                stop()
            }
        }
    }

    private fun buildNotification(action: NotificationCompat.Action) {
        val languages = Database.instance.languages
        // content.icon indexes the languages list, and that entry's icon must be a BitmapDrawable
        // or the cast throws.
        val bm = (languages[content.icon].icon as BitmapDrawable).bitmap
        // Compact-view indexes 0, 1 and 2 follow addAction order: replay, the passed play or pause
        // action, then forward.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, ThisApp.CHANNEL_1_ID)
            .setSmallIcon(R.drawable.ic_icon_without_bg)
            .setContentTitle(content.level)
            .setContentText("Lesson ${content.lesson}")
            .setLargeIcon(bm)
            .addAction(generateAction(R.drawable.ic_replay_10_black, "replay", ACTION_REPLAY))
            .addAction(action)
            .addAction(generateAction(R.drawable.ic_forward_10_black, "forward", ACTION_FORWARD))
            .setStyle(MediaStyle()
                .setShowActionsInCompactView(0, 1,2))
            .setColor(content.color)

        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify("tag", 1, notification)
        startForeground(1, notification)
    }

    private fun generateAction(icon: Int, title: String, intentAction: String): NotificationCompat.Action {
        val intent = Intent(applicationContext, PlayerService::class.java)
        intent.action = intentAction
        // All buttons share request code 1, but their intents differ by action, so each
        // PendingIntent stays distinct.
        val pendingIntent = PendingIntent.getService(applicationContext, 1, intent, 0)
        return NotificationCompat.Action.Builder(icon, title, pendingIntent).build()
    }


    private fun changeAudio(intent: Intent) {
        canPlay = true
        currentSpeedPosition = 2
        // Pausing first broadcasts ACTION_PAUSE and updates the notification before the source is
        // swapped.
        if (isPlaying()) {
            pause()
        }
        val bundle = intent.extras
        // Without extras the player is not reset, but the listeners below are still installed.
        if (null != bundle) {
            content = bundle.getSerializable(CONTENT) as AudioNotification
            val url = bundle.getString(URL)!!
            lessonProgress = bundle.getInt(LESSON_PROGRESS)
            currentAudioUrl = url
            isPrepared = false
            // reset returns the player to the idle state, which setDataSource requires.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(url)
            mediaPlayer.prepareAsync()
        }
        // Runs after prepareAsync finishes. play broadcasts ACTION_PLAY before ACTION_PREPARED,
        // and then come the seek to lessonProgress (ms) and the timer start. These listeners are
        // replaced on each call.
        mediaPlayer.setOnPreparedListener {
            isPrepared = true
            play()
            sendIntent(ACTION_PREPARED)
            changePosition(lessonProgress)
            startUiUpdating()
        }
        mediaPlayer.setOnBufferingUpdateListener { _, percent ->
            sendBufferingInfoIntent(percent)
        }

    }

    /**
     * Sends ACTION_UPDATE_UI immediately and then every 1000 ms, on one timer at a time: a new
     * audio's timer replaces the last one, and stop() ends it.
     */
    private fun startUiUpdating() {
        uiUpdates?.cancel()
        val timer = Timer()
        uiUpdates = timer
        // Delay 0 and period 1000 ms; run() is called on the Timer's own thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                sendIntent(ACTION_UPDATE_UI)
            }
        }, 0, 1000)
    }

    private fun play() {
        if(canPlay){
            mediaPlayer.start()
            val action = generateAction(R.drawable.ic_pause, "Pause", ACTION_PAUSE)
            buildNotification(action)
            sendIntent(ACTION_PLAY)
        }
    }

    private fun pause() {
        if(canPlay) {
            mediaPlayer.pause()
            // While paused, the button sends ACTION_PLAY.
            val action = generateAction(R.drawable.ic_play_arrow, "Pause", ACTION_PLAY)
            buildNotification(action)
            sendIntent(ACTION_PAUSE)
        }
    }

    private fun stop() {
        // Set first so later commands are ignored until the next ACTION_CHANGE.
        canPlay = false
        uiUpdates?.cancel()
        lessonId = ""
        isPrepared = false
        // Leaves the player stopped; the next changeAudio resets it before reuse.
        mediaPlayer.stop()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel("tag", 1)
        currentAudioUrl = ""
        stopService(Intent(applicationContext, PlayerService::class.java))
    }

    private fun seekTo(intent: Intent) {
        val bundle: Bundle? = intent.extras
        if (null != bundle) {
            // A missing SEEK_TO_VALUE reads as 0, which seeks to the start.
            val seekTo: Int = bundle.getInt(SEEK_TO_VALUE)
            changePosition(seekTo)
        }
    }


    private fun changePosition(position: Int) {
        if(canPlay)
            mediaPlayer.seekTo(position)
    }


    private fun sendIntent(action: String) {
        val i = getIntent()
        i.putExtra(ACTION, action)
        sendBroadcast(i)
    }

    private fun sendBufferingInfoIntent(percent: Int) {
        val i = getIntent()
        i.putExtra(ACTION, ACTION_BUFFERING_CHANGE)
        i.putExtra(PERCENT, percent)
        sendBroadcast(i)
    }

    /**
     * Every broadcast is a fresh intent with action NOTIFICATION and FROM set to FROM_VALUE.
     */
    private fun getIntent(): Intent = Intent(NOTIFICATION).putExtra(FROM, FROM_VALUE)

    /**
     * Binding returns null, so clients reach the service only through started intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
