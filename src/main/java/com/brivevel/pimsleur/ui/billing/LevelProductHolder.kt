/*
 * Holds the views of one level product item, looked up once per holder. It switches the item
 * between a bought look and a default look. The adapter calls one of these two on every bind, so a
 * recycled holder never keeps the previous item's state.
 */
package com.brivevel.pimsleur.ui.billing

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.text_views.GilroyMedium
import com.brivevel.pimsleur.ui.text_views.GilroySemiBold
import com.brivevel.pimsleur.ui.views.CustomCardView

class LevelProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val content = itemView.findViewById<RelativeLayout>(R.id.content)
    val body = itemView.findViewById<CustomCardView>(R.id.product_body)
    val icon = itemView.findViewById<ImageView>(R.id.product_icon)
    val languageTitle = itemView.findViewById<GilroyMedium>(R.id.language_title)
    val levelTitle = itemView.findViewById<GilroySemiBold>(R.id.level_title)
    val priceTitle = itemView.findViewById<GilroyMedium>(R.id.price_title)
    val boughtIc = itemView.findViewById<ImageView>(R.id.bought_ic)
    val transparent = itemView.findViewById<ImageView>(R.id.transparent_bg)

    /**
     * Shows the check icon over the transparent overlay and animates the icon from its current
     * scale to full size over 150 ms.
     */
    fun setBoughtStyle(mainActivity: MainActivity) {
        boughtIc.setImageDrawable(Database.instance.getAssetsIcon("ic_chosen.png", mainActivity))
        transparent.visibility = View.VISIBLE
        boughtIc.animate().scaleY(1f).scaleX(1f).duration = 150L
    }

    /**
     * Sets the scale to 0 at once, without animating, so a later setBoughtStyle grows the icon
     * from nothing.
     */
    fun setDefaultStyle() {
        boughtIc.scaleY = 0f
        boughtIc.scaleX = 0f
        transparent.visibility = View.GONE
    }
}
