/*
 * Hosts a ModalFragmentContentView as a bottom sheet inside a full-screen, dimmed dialog. Once the
 * fragment's view exists, the content view receives this fragment, is added to the coordinator
 * layout and is bound to its BottomSheetBehavior; after its first layout it sets the peek height
 * back through setPeekHeight. Tapping the background or pressing back hands off to the content
 * view's dismiss animation, while swiping the sheet hidden dismisses at once.
 */
package com.brivevel.pimsleur.ui.views.modal_fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.brivevel.pimsleur.R

/**
 * ValidFragment lint is suppressed because the content view arrives through the constructor, which
 * the system does not supply when it recreates a fragment; MainActivity hands it no saved fragments
 * to recreate.
 */
@SuppressLint("ValidFragment")
class ModalFragment(private val contentView: ModalFragmentContentView) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_modal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must precede the content view's first layout, whose listener calls back into this
        // fragment to set the peek height and would otherwise hit an uninitialized lateinit.
        contentView.setModalFragment(this)
        view.findViewById<ImageView>(R.id.bg).setOnClickListener { close() }
        val content: CoordinatorLayout = view.findViewById(R.id.content)
        content.addView(contentView)
        initBehavior()
    }

    fun setPeekHeight(height: Int) {
        behavior.peekHeight = height
    }

    /**
     * Assigned only in initBehavior, so calling setPeekHeight before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var behavior: BottomSheetBehavior<ModalFragmentContentView>

    private fun initBehavior() {
        behavior = BottomSheetBehavior.from(contentView)
        // Hideable lets a downward swipe reach STATE_HIDDEN, which the callback below turns into
        // dismiss().
        behavior.isHideable = true
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun close() {
        contentView.dismissModalFragment()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
            // A semi-transparent black window background dims the screen behind the sheet, since
            // the window fills the whole screen.
            dialog!!.window!!.setBackgroundDrawable(
                ColorDrawable(Color.parseColor("#59000000")))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                close()
            }
        }
    }
}
