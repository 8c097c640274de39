/*
 * Inflates a headline layout into itself, shows one asset icon in two image views beside a title,
 * and passes scroll deltas to a HeadlineAdapter that fades this whole view.
 */
package com.brivevel.pimsleur.ui.views.headline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.R
import kotlinx.android.synthetic.main.headline_view.view.*

class HeadlineView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val headlineAdapter = HeadlineAdapter(this)

    init {
        LayoutInflater.from(context).inflate(R.layout.headline_view, this, true)
    }

    fun setHeadline(iconPath: String, text: String) {
        val icon = Database.instance.getAssetsIcon(iconPath, context)
        img_1.setImageDrawable(icon)
        img_2.setImageDrawable(icon)
        title.text = text
    }

    // Expects signed vertical deltas; when their running sum returns to zero, the headline regains
    // full opacity.
    fun onScrolled(dy: Int) {
        headlineAdapter.onScrolled(dy)
    }
}
