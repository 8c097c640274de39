/*
 * A card that opens the languages screen when tapped. Setup inflates the layout, loads the plus
 * icon from Database assets and sizes the card once it has been laid out. Callers pass a list
 * position to initMargins, and only position 0 gets extra top space.
 */
package com.brivevel.pimsleur.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R

import kotlinx.android.synthetic.main.fragment_add_language_button.view.*

class AddLanguageButton(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_add_language_button, this, true)
        ic_add.setImageDrawable(Database.instance.getAssetsIcon("circle_plus.png", context))
        initSize()

        card_content.setOnClickListener {
            val mainActivity = context as MainActivity
            // Taps do nothing unless screenIndex is -1.
            if (mainActivity.screenIndex == -1) {
                mainActivity.setLanguagesFragment()
            }
        }
    }

    // Only position 0 is changed: it gets a 115dp top margin, and other positions leave the margin
    // as it is.
    fun initMargins(position: Int) {
        if (position == 0) {
            val margin = AndroidUtils.dpToPx(context, 115f).toInt()
            val layoutParams = card_content.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = margin
            card_content.layoutParams = layoutParams
        }
    }

    // Card height follows its width, but never drops below 300dp
    private fun initSize() {
        // Posting defers the work until after layout, because the width is still 0 during init.
        card_content.post {
            // For example, a 1036 px width gives 1000. A 579 px result at density 2 is below 300dp
            // (600 px), so it becomes 600.
            var size = (card_content.width / 1.036).toInt()

            val minSizeInDp = AndroidUtils.dpToPx(context, 300f).toInt()
            if (size < minSizeInDp) {
                size = minSizeInDp
            }

            val layoutParams = card_content.layoutParams as RelativeLayout.LayoutParams
            layoutParams.height = size
            card_content.layoutParams = layoutParams
        }
    }
}
