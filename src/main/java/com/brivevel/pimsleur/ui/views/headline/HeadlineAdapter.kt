package com.brivevel.pimsleur.ui.views.headline

import android.view.View

/**
 * Only the first scroll step after each reset animates, so later changes of direction do nothing
 * until the summed offset reaches zero.
 */
class HeadlineAdapter(private val headLine: View) {
    var scrolled = 0
    var check = true

    // Fades the headline on the first scroll step, restores it once the scroll offset returns to zero
    fun onScrolled(dy: Int) {
        val newAlpha = if (dy > 0) 0f else 1f
        if (check) {
            headLine.animate().alpha(newAlpha).setDuration(100)
            check = false
        }
        scrolled += dy
        if (scrolled == 0) {
            appear()
        }
    }

    private fun appear() {
        scrolled = 0
        headLine.animate().alpha(1f).setDuration(100)
        check = true
    }
}
