/*
 * Stateless helpers with no fields. Sizes are read from the display metrics of the context or
 * activity passed in, colours are adjusted one channel at a time, and failures are reported with a
 * short toast.
 */
package com.brivevel.pimsleur

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.widget.Toast

object AndroidUtils {

    fun showProblemToast(context: Context) {
        Toast.makeText(context, R.string.problem, Toast.LENGTH_SHORT).show()
    }

    fun getScreenWidth(activity: Activity): Float {
        return activity.resources.displayMetrics.widthPixels.toFloat()
    }

    fun getScreenHeight(activity: Activity): Int {
        return activity.resources.displayMetrics.heightPixels
    }

    fun dpToPx(context: Context, dp: Float): Float {
        // Multiplies by the display's density scale, so 16 dp on a density of 2.0 gives 32 px.
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Scales the colour's alpha by factor, e.g. an opaque colour at 0.3 keeps 30% of its alpha.
     */
    fun adjustAlpha(color: Int, factor: Float): Int {
        // Math.round turns the scaled value back into an integer channel: alpha 255 at factor 0.5
        // gives 127.5, which rounds to 128.
        val alpha = Math.round(Color.alpha(color) * factor)
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }
}
