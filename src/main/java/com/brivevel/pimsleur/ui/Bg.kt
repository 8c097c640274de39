/*
 * A linear GradientDrawable built from two color strings. The object itself draws top to bottom
 * from color1 into color2. The make methods return new, separate drawables that reuse the same
 * colors.
 */
package com.brivevel.pimsleur.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

class Bg(color1: String, color2: String) : GradientDrawable() {

    /**
     * Color.parseColor throws IllegalArgumentException for a string it can't parse, so a bad color
     * fails at construction.
     */
    val color1 = Color.parseColor(color1)
    val color2 = Color.parseColor(color2)
    /**
     * The three colors are spaced evenly, so color1 blends into color2 over the first half and the
     * second half is solid color2.
     */
    val colorArray = intArrayOf(this.color1,
                                this.color2,
                                this.color2)

    init {
        colors = colorArray
        setGradientType(GradientDrawable.LINEAR_GRADIENT)
        orientation = GradientDrawable.Orientation.TOP_BOTTOM
    }

    /**
     * Each call returns a new drawable, so several views can use it without sharing the drawable's
     * state.
     */
    fun make(orientation: GradientDrawable.Orientation): GradientDrawable {
        val grad = GradientDrawable()

        grad.setColors(colorArray)
        grad.setGradientType(GradientDrawable.LINEAR_GRADIENT)
        grad.orientation = orientation

        return grad
    }

    /**
     * With only two stops, the blend spans the full height, so the midpoint is an even mix of
     * color1 and color2.
     */
    fun make50(): GradientDrawable {
        val grad = GradientDrawable()

        grad.setColors(intArrayOf(color1, color2))
        grad.setGradientType(GradientDrawable.LINEAR_GRADIENT)
        grad.orientation = GradientDrawable.Orientation.TOP_BOTTOM

        return grad
    }

    fun getMainColor(languageNum: Int) : Int {
        return when(languageNum) {
            // For example, languageNum 2 yields color2, while 1 or 5 yields color1.
            0, 2 -> this.color2
            else -> this.color1
        }
    }
}
