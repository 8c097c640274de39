/*
 * Turns player commands into Intents aimed at PlayerService and sends each one with startService.
 * The action string selects the command, and extras carry its arguments. Nothing is returned or
 * awaited: the service handles the intent on its own, and the resulting state reaches the views as
 * PlayerReceiver events.
 */
package com.brivevel.pimsleur.ui.views.player

import android.app.Activity
import android.content.Intent
import com.brivevel.pimsleur.models.AudioNotification
import com.brivevel.pimsleur.services.PlayerService

object PlayerControlsUtils {
    /**
     * progress is sent as LESSON_PROGRESS. content must be parcelable or serializable to fit in
     * the extras.
     */
    fun changeSong(url: String, progress: Int, content: AudioNotification, activity: Activity) {
        // Only the package and class name are taken from the application context; the activity is
        // still the one that starts the service.
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = PlayerService.ACTION_CHANGE
        intent.putExtra(PlayerService.URL, url)
        intent.putExtra(PlayerService.LESSON_PROGRESS, progress)
        // An AudioNotification that is neither Parcelable nor Serializable would not compile
        // against putExtra.
        intent.putExtra(PlayerService.CONTENT, content)
        // Must run while the app is in the foreground; on Android 8.0 and later, a startService
        // call from the background throws IllegalStateException.
        activity.startService(intent)
    }

    fun play(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = PlayerService.ACTION_PLAY
        activity.startService(intent)
    }

    fun pause(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = PlayerService.ACTION_PAUSE
        activity.startService(intent)
    }

    /**
     * Replay and forward carry no extras, so the jump distance is decided inside PlayerService.
     */
    fun replay(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = PlayerService.ACTION_REPLAY
        activity.startService(intent)
    }

    fun forward(activity: Activity) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = PlayerService.ACTION_FORWARD
        activity.startService(intent)
    }

    fun seekTo(activity: Activity, value: Int) {
        val intent = Intent(activity.applicationContext, PlayerService::class.java)
        intent.action = PlayerService.ACTION_SEEK_TO
        // The value is passed unchanged, and its unit and range are whatever PlayerService reads
        // from SEEK_TO_VALUE.
        intent.putExtra(PlayerService.SEEK_TO_VALUE, value)
        activity.startService(intent)
    }
}
