/*
 * Base view for bottom-sheet content shown by ModalFragment. It attaches a BottomSheetBehavior
 * through its own CoordinatorLayout params. After its first layout it sets the fragment's peek
 * height to its measured height and slides up from the screen bottom while fading in. Dismissal
 * runs the reverse animation and only then dismisses the fragment, so setModalFragment must come
 * first.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment

import android.animation.Animator
import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.MainActivity

open class ModalFragmentContentView(context: Context) : FrameLayout(context) {
    val DISMISS_TIME = 150L
    val REVEAL_TIME = 250L
    private lateinit var modalFragment: ModalFragment

    init {
        val params = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.MATCH_PARENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        )
        // BottomSheetBehavior.from in ModalFragment looks up this behavior in the layout params
        // and throws if none is set.
        params.behavior = BottomSheetBehavior<ModalFragmentContentView>()
        layoutParams = params
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the peek height and reveal run once, not on every later layout
                // pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                setPeekHeight(height)
                reveal()
            }
        })
    }

    fun setModalFragment(modalFragment: ModalFragment) {
        this.modalFragment = modalFragment
    }

    fun setPeekHeight(height: Int) {
        modalFragment.setPeekHeight(height)
    }

    private fun reveal() {
        y = AndroidUtils.getScreenHeight(context as MainActivity).toFloat()
        alpha = 0f
        // Example: with a 1920 px screen and a 600 px view, y goes from 1920 to 1320, so the
        // bottom edge meets the screen bottom.
        animate().y(y - height).alpha(1f).setDuration(REVEAL_TIME)
    }

    fun dismissModalFragment() {
        animate().setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                modalFragment.dismiss()
            }
        }).y(AndroidUtils.getScreenHeight(context as MainActivity).toFloat())
            .alpha(0f)
            .setDuration(DISMISS_TIME)
    }
}
