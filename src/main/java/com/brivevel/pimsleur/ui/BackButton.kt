/*
 * A back-style button that inflates its own layout and shows an asset arrow icon. A tap calls the
 * hosting activity's onBackPressed, but only while enable is true. The setter methods later swap
 * the icon or tint it in place.
 */
package com.brivevel.pimsleur.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R

class BackButton(context: Context?, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * This flag is read on each click, so it can be switched at any time to ignore or accept taps.
     */
    var enable = true

    init {
        LayoutInflater.from(context).inflate(R.layout.back_button, this, true)
        // The view must be built with a MainActivity context, because this cast throws
        // ClassCastException for any other context.
        val mainActivity = context as MainActivity
        findViewById<ImageView>(R.id.back_ic).setImageDrawable(Database.instance.getAssetsIcon("left_arrow_2.png", context))
        setOnClickListener { if(enable) mainActivity.onBackPressed() }
    }

    fun setCloseType() {
        findViewById<ImageView>(R.id.back_ic).setImageDrawable(Database.instance.getAssetsIcon("close.png", context))
    }

    fun setThinIc() {
        findViewById<ImageView>(R.id.back_ic).setImageResource(R.drawable.ic_arrow)
        // Rotation is a property of the ImageView, not of the drawable, so it stays if the icon is
        // replaced later.
        findViewById<ImageView>(R.id.back_ic).rotation = 90f
    }

    fun setWhiteTint() {
        findViewById<ImageView>(R.id.back_ic).setColorFilter(Color.WHITE)
    }

    fun setBlackTint() {
        findViewById<ImageView>(R.id.back_ic).setColorFilter(Color.BLACK)
    }
}
