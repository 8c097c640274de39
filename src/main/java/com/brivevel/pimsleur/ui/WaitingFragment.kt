/*
 * Builds a dialog fragment whose only content is an indeterminate progress bar tinted with the
 * constructor's colour and centred in a full frame. onStart and onDismiss mark the host
 * MainActivity while the dialog is up, so the activity can tell when the dialog is showing.
 */
package com.brivevel.pimsleur.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.brivevel.pimsleur.MainActivity

/**
 * Spinner in the given colour, shown while billing loads; MainActivity.isOpenWaiting is true while
 * it shows, so back does nothing meanwhile.
 */
@SuppressLint("ValidFragment")
class WaitingFragment(private val color: Int) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog cannot be dismissed by the user, so only code can close it.
        isCancelable = false
        val progressBar = ProgressBar(context)
        progressBar.indeterminateTintList = ColorStateList.valueOf(color)
        val content = FrameLayout(context!!)
        content.addView(progressBar, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return content
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).isOpenWaiting = true
    }

    /**
     * The as? cast leaves the flag alone when the activity is gone or is not a MainActivity, where
     * onStart's plain cast would throw.
     */
    override fun onDismiss(dialog: DialogInterface) {
        (activity as? MainActivity)?.isOpenWaiting = false
        super.onDismiss(dialog)
    }
}
