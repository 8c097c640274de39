/*
 * Card view that tints its ambient and spot shadows grey on API 28 and up, where those setters
 * exist, and makes itself focusable and clickable.
 */
package com.brivevel.pimsleur.ui.views

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.AttributeSet

import com.brivevel.pimsleur.R

class CustomCardView(context: Context, attrs: AttributeSet?) :
    CardView(context, attrs) {

    init {
        val color = ContextCompat.getColor(context, R.color.colorShadowGrey)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = color
            outlineSpotShadowColor = color
        }
        isFocusable = true
        isClickable = true
    }
}
