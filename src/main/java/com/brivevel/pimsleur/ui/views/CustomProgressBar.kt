/*
 * Frame layout that inflates its own progress bar and label, and animates both up to a requested
 * percentage.
 */
package com.brivevel.pimsleur.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.text_views.GilroyBold

class CustomProgressBar(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_progress_bar, this, true)
    }

    fun setProgress(value: Int) {
        // Always starts at 0, not at the current value; e.g. setProgress(60) runs the bar and the
        // label "Progress 60%" through 0 to 60 over one second.
        val animator = ValueAnimator.ofInt(0, value)
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
            change(it.animatedValue as Int)
        })
        animator.duration = 1000
        animator.start()
    }

    private fun change(value: Int) {
        findViewById<ProgressBar>(R.id.progress_bar).progress = value
        findViewById<GilroyBold>(R.id.text_progress).text = "Progress $value%"
    }
}
