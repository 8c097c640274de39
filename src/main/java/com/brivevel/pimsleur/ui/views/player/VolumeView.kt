/*
 * Shows a collapsible vertical slider that sets the device's music stream volume. Construction
 * inflates the layout, sizes the slider to the stream's range, wires its listener, sets up the
 * open and close cards and loads the close icon. Tapping the open card reads the current volume
 * into the slider and shows it together with the close card. Tapping close hides both and brings
 * the open card back. Each slider change is written straight to AudioManager.
 */
package com.brivevel.pimsleur.ui.views.player

import abak.tr.com.boxedverticalseekbar.BoxedVertical

import android.content.Context
import android.media.AudioManager
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R

class VolumeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The cast throws unless the view is inflated with a MainActivity context.
     */
    private val mainActivity: MainActivity = context as MainActivity

    init {
        LayoutInflater.from(context).inflate(R.layout.volume_view, this, true)
        setSeekBar()
        setOpenClose()
        setIcon()
    }

    /**
     * openVis applies to the open card, and seekBarVis applies to both the close card and the
     * slider, so those two always show and hide together.
     */
    private fun setVisibilities(openVis: Int, seekBarVis: Int) {
        findViewById<CardView>(R.id.open_volume).visibility = openVis
        findViewById<CardView>(R.id.close_volume).visibility = seekBarVis
        findViewById<BoxedVertical>(R.id.volume_seek_bar).visibility = seekBarVis
    }

    private fun setVolume(volume: Int) {
        val audioManager = mainActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Flags 0 sets the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }


    private fun setSeekBar() {
        val audioManager = mainActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // With max set to the stream's maximum and step 1, each slider value is used as a volume
        // index as it is: value 7 sets volume 7.
        findViewById<BoxedVertical>(R.id.volume_seek_bar).max = maxVolume
        findViewById<BoxedVertical>(R.id.volume_seek_bar).step = 1
        setSeekBarProgress()
        setVolumeChangeListener()
    }

    private fun setSeekBarProgress() {
        val audioManager = mainActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        findViewById<BoxedVertical>(R.id.volume_seek_bar).value = volume
    }

    private fun setVolumeChangeListener() {
        findViewById<BoxedVertical>(R.id.volume_seek_bar).setOnBoxedPointsChangeListener(object : BoxedVertical.OnValuesChangeListener {
            override fun onPointsChanged(seekBar: BoxedVertical?, progress: Int) {
                // Volume is written on every points change, while the touch start and stop
                // callbacks do nothing.
                setVolume(progress)
            }

            override fun onStartTrackingTouch(seekBar: BoxedVertical?) {}

            override fun onStopTrackingTouch(seekBar: BoxedVertical?) {}
        })
    }

    private fun setOpenClose() {
        findViewById<CardView>(R.id.open_volume).setOnClickListener {
            // The volume is reloaded before the slider is shown, since it may have changed outside
            // this view, for example by hardware keys, after the slider was last set.
            setSeekBarProgress()
            setVisibilities(View.GONE, View.VISIBLE)
        }

        findViewById<CardView>(R.id.close_volume).setOnClickListener {
            setVisibilities(View.VISIBLE, View.GONE)
        }
    }

    private fun setIcon() {
        val icon = Database.instance.getAssetsIcon("close.png", mainActivity)
        findViewById<ImageView>(R.id.close_ic).setImageDrawable(icon)
    }
}
