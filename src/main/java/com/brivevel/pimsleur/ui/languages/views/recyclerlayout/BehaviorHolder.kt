/*
 * Drives a BottomSheetBehavior for RecyclerLayout by animating its peekHeight, so the collapsed
 * sheet can be moved to a requested height. It tracks whether the sheet is expanded and copies
 * that into mainActivity.isOpenLayout. If the sheet is expanded when a move is requested, it
 * collapses first, keeps the target in animateData, and the collapse callback starts the move.
 * Only one animation runs at a time. A request that arrives during a run waits in stackData and
 * starts when the current run reaches its end value.
 */
package com.brivevel.pimsleur.ui.languages.views.recyclerlayout

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.view.View
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.MainActivity

class BehaviorHolder(private val recyclerLayout: RecyclerLayout, private val behavior: BottomSheetBehavior<RecyclerLayout>, private val mainActivity: MainActivity) {
    var isOpen = false
    /**
     * Holds the target peek height and duration while the sheet collapses; the state callback
     * consumes it and then clears it.
     */
    private var animateData: Pair<Int, Long>? = null

    private var executing = false
    /**
     * Holds one pending request only, so a newer request made during a running animation replaces
     * an older waiting one.
     */
    private var stackData: Pair<Int, Long>? = null

    private var changingScreen = false

    fun collapse() {
        recyclerLayout.scrollTop()
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    init {
        this.behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    this@BehaviorHolder.isOpen = true
                    mainActivity.isOpenLayout = true
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    this@BehaviorHolder.isOpen = false
                    mainActivity.isOpenLayout = false

                    if (animateData != null) {
                        animate(animateData!!.first, animateData!!.second)
                        animateData = null
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    /**
     * height is measured from the top of the screen. For example, with a 1920 px screen and height
     * 600, the peek height becomes 1320, which puts the sheet's top 600 px down.
     */
    fun setY(height: Int, duration: Long) {
        val toMove = AndroidUtils.getScreenHeight(mainActivity) - height

        if (isOpen) {
            animateData = Pair(toMove, duration)

            // The peek is set just below full height before collapsing, so the collapse barely
            // moves the sheet. The queued animation then starts from that value.
            behavior.peekHeight = AndroidUtils.getScreenHeight(mainActivity) - 1
            collapse()
        } else {
            animate(toMove, duration)
        }
    }

    private fun animate(finalValue: Int, duration: Long) {
        Handler(Looper.getMainLooper()).post {
            if (!executing) {
                val moveY = ValueAnimator.ofInt(behavior.peekHeight, finalValue)
                moveY.duration = duration
                moveY.addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    behavior.peekHeight = value
                    // The running flag clears only on the frame that reports exactly finalValue,
                    // which is when a waiting request is started.
                    if (value == finalValue) {
                        executing = false
                        if (stackData != null) {
                            animate(stackData!!.first, stackData!!.second)
                            stackData = null
                        }
                    }
                }
                moveY.start()
                executing = true
            } else {
                stackData = Pair(finalValue, duration)
            }
        }
    }
}
