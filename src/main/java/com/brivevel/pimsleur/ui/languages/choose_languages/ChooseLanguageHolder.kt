/*
 * Holds the views of one language picker item, looked up by id once per holder so
 * ChooseLanguageAdapter can reuse them on every bind.
 */
package com.brivevel.pimsleur.ui.languages.choose_languages

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.views.CustomCardView

class ChooseLanguageHolder(itemView: View): RecyclerView.ViewHolder(itemView){
    val icon: ImageView = itemView.findViewById(R.id.icon)
    val title: GilroyBold = itemView.findViewById(R.id.title)
    val content: RelativeLayout = itemView.findViewById(R.id.content)
    val doneIc: ImageView = itemView.findViewById(R.id.done_ic)
    val card: CustomCardView = itemView.findViewById(R.id.card)
}
