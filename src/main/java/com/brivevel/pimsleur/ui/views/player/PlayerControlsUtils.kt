package com.brivevel.pimsleur.ui.views.player

import android.app.Activity
import android.content.Intent
import com.brivevel.pimsleur.models.AudioNotification
import com.brivevel.pimsleur.services.PlayerService

/**
 * Every command is an Intent to PlayerService. The action strings and extra keys must match what
 * the service reads, or the command does nothing. The application context keeps the Intent from
 * holding the activity.
 */
object PlayerControlsUtils {
    /**
     * progress is sent as "lesson_progress". content must be parcelable or serializable to fit in
     * the extras.
     */
    fun changeSong(url: String, progress: Int, content: AudioNotification, activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = "action_change"
        intent.putExtra("url", url)
        intent.putExtra("lesson_progress", progress)
        intent.putExtra("content", content)
        // If the service is already running, startService delivers the Intent to it again rather
        // than starting a second instance.
        activity.startService(intent)
    }

    fun play(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = "action_play"
        activity.startService(intent)
    }

    fun pause(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = "action_pause"
        activity.startService(intent)
    }

    fun replay(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = "action_replay"
        activity.startService(intent)
    }

    fun forward(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = "action_forward"
        activity.startService(intent)
    }

    fun seekTo(activity: Activity, value: Int) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = "action_seek_to"
        intent.putExtra("seek_to_value", value)
        activity.startService(intent)
    }
}
