/*
 * A RecyclerView holder for a language card that looks up its child views once, at construction.
 * Its initMargins method sets the card content's vertical margins according to the item's position
 * in the list.
 */
package com.brivevel.pimsleur.ui.languages

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.languages.views.LanguageView
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.views.CustomCardView

class LanguageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val view = itemView
    val cardContent = itemView.findViewById<CustomCardView>(R.id.card_content)
    val card = itemView.findViewById<RelativeLayout>(R.id.card)
    val title = itemView.findViewById<GilroyBold>(R.id.title)
    val icon = itemView.findViewById<ImageView>(R.id.icon)
    val titleContent = itemView.findViewById<RelativeLayout>(R.id.title_content)

    /**
     * Applies only when the item view is a LanguageView. The first item gets startMargin on top,
     * and every other item gets 20dp; the bottom is always 20dp. For example, startMargin 40f at
     * density 3 gives 120px on top and 60px at the bottom.
     */
    fun initMargins(
        i: Int,
        mainActivity: MainActivity,
        last: Int,
        startMargin: Float
    ) {
        var top = 0
        var bottom = 0

        if (view is LanguageView) {
            if (i == 0) {
                top =
                    AndroidUtils.dpToPx(mainActivity, startMargin).toInt()
                bottom =
                    AndroidUtils.dpToPx(mainActivity, 20f).toInt()
            } else {
                top =
                    AndroidUtils.dpToPx(mainActivity, 20f).toInt()
                bottom =
                    AndroidUtils.dpToPx(mainActivity, 20f).toInt()
            }


            // Assumes the card content sits inside a RelativeLayout. Assigning the params back is
            // what makes the new margins take effect.
            val lps = cardContent.layoutParams as RelativeLayout.LayoutParams
            lps.topMargin = top
            lps.bottomMargin = bottom
            cardContent.layoutParams = lps
        }
    }
}
