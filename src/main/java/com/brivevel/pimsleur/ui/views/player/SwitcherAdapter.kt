/*
 * Makes a click on the given view toggle play and pause of the shared PlayerService through
 * PlayerControlsUtils.
 */
package com.brivevel.pimsleur.ui.views.player

import android.view.View

import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.services.PlayerService

class SwitcherAdapter(activity: MainActivity, switcher: View) {

    init {
        switcher.setOnClickListener {
            // Clicks before the player is prepared do nothing.
            if (PlayerService.isPrepared) {
                if (PlayerService.isPlaying())
                    PlayerControlsUtils.pause(activity)
                else
                    PlayerControlsUtils.play(activity)
            }
        }
    }
}
