/*
 * Turns PlayerService's broadcasts into EventBus events for the rest of the app. The command
 * arrives as a string under PlayerService.ACTION and is mapped to one of the nested event classes.
 * Only the buffering event carries data. The periodic UI update first has the Database record the
 * current lesson's progress.
 */
package com.brivevel.pimsleur.services

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brivevel.pimsleur.Database

import org.greenrobot.eventbus.EventBus

class PlayerReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val bundle = intent?.extras
        if (null != bundle) {
            val message: String? = bundle.getString(PlayerService.ACTION)
            // Handled only when resultCode is RESULT_OK and an action string is present. Unknown
            // actions are ignored.
            if (resultCode == Activity.RESULT_OK && null != message) {
                when(message) {
                    PlayerService.ACTION_PREPARED -> {
                        EventBus.getDefault().post(OnPreparedEvent())
                    }
                    PlayerService.ACTION_UPDATE_UI -> {
                        // Runs before the post on every tick of the service's 1000 ms timer.
                        Database.instance.updateCurrentLessonProgress()
                        EventBus.getDefault().post(OnUpdateUI())
                    }
                    PlayerService.ACTION_COMPLETED -> {
                        EventBus.getDefault().post(OnCompletedEvent())
                    }
                    PlayerService.ACTION_BUFFERING_CHANGE -> {
                        // A missing PERCENT reads as 0; the value comes from the MediaPlayer
                        // buffering listener.
                        val percent: Int = bundle.getInt(PlayerService.PERCENT)
                        EventBus.getDefault().post(OnBuffering(percent))
                    }
                    PlayerService.ACTION_PLAY -> {
                        EventBus.getDefault().post(OnPlayEvent())
                    }
                    PlayerService.ACTION_PAUSE -> {
                        EventBus.getDefault().post(OnPauseEvent())
                    }
                }
            }
        }
    }

    /**
     * These events carry no data, so subscribers tell them apart by class.
     */
    class OnPreparedEvent
    class OnCompletedEvent
    class OnUpdateUI
    class OnBuffering(val percent: Int)
    class OnPlayEvent
    class OnPauseEvent
}
