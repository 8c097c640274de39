/*
 * Holds the four views of one level card, looked up once when the holder is created; level_item
 * must contain each id with a matching view type.
 */
package com.brivevel.pimsleur.ui.languages.levels

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.text_views.GilroyMedium
import com.brivevel.pimsleur.ui.views.CustomCardView

class LevelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val content: CustomCardView = itemView.findViewById(R.id.content)
    val number: GilroyMedium = itemView.findViewById(R.id.number)
    val name: GilroyMedium = itemView.findViewById(R.id.name)
    val bg : RelativeLayout = itemView.findViewById(R.id.bg)
}
