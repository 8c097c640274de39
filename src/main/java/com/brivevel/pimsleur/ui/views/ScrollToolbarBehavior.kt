/*
 * Drives a card toolbar from scroll deltas. It slides the toolbar off screen when scrolling down
 * and back when scrolling up. Away from the top it raises the toolbar and shrinks the title, and
 * it undoes both at the top. It keeps a running total, so every delta must pass through
 * processScroll for that total to match the real offset.
 */
package com.brivevel.pimsleur.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.CardView
import android.widget.TextView

import com.brivevel.pimsleur.AndroidUtils

class ScrollToolbarBehavior(
    private val context: Context,
    private val toolbar: CardView,
    private val title: TextView
) {

    private var check = true
    private var isAppeared = true
    private var scrolled = 0

    /**
     * Negating the total returns it to 0, which restores the top look and shows the toolbar again
     * if it was hidden.
     */
    fun setDefault() = processScroll(-scrolled)

    fun processScroll(dy: Int) {
        scrolled += dy
        val elevation = if (scrolled == 0) 0f else AndroidUtils.dpToPx(context, 15f)
        // check limits the raised look to once per departure from the top; it is set again only
        // when scrolled reaches 0.
        if (check) {
            setElevation(elevation)
            setPartScale()
            check = false
        }
        if (scrolled == 0) {
            setElevation(0f)
            setFullScale()
            check = true
        }
        if (dy > 0 && isAppeared) {
            disappear()
            isAppeared = false
        }
        if (dy < 0 && !isAppeared) {
            appear()
            isAppeared = true
        }
    }

    private fun disappear() {
        val animator = toolbar.animate().y(-toolbar.height.toFloat())
        animator.duration = 250
    }

    private fun appear() {
        val animator = toolbar.animate().y(AndroidUtils.dpToPx(context, 25f))
        animator.duration = 250
    }

    private fun setElevation(end: Float) {
        val animator = ValueAnimator.ofFloat(toolbar.elevation, end)
        animator.duration = 100
        animator.addUpdateListener {
            toolbar.cardElevation = it.animatedValue as Float
        }
        animator.start()
    }

    private fun setFullScale() {
        title.animate().scaleY(1f).scaleX(1f)
    }

    private fun setPartScale() {
        title.animate().scaleX(0.8f).scaleY(0.8f)
    }
}
