/*
 * Groups the two time labels and the seek bar so they travel together.
 */
package com.brivevel.pimsleur.models

import android.widget.SeekBar
import android.widget.TextView

class PlayerUi(val timeListened: TextView, val timeLeft: TextView, val seekBar: SeekBar)
