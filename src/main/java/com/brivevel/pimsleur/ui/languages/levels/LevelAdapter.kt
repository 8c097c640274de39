/*
 * Shows a list of levels as square cards in a grid, numbering them from 1 by position. Binding
 * sets text, background and layout params on each card. Tapping a card saves that level in
 * Database and then hands a LEVEL ScreenData to the description screen holder.
 */
package com.brivevel.pimsleur.ui.languages.levels

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Level
import com.brivevel.pimsleur.models.ScreenData
import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.ui.languages.DescriptionScreenHolder

import java.util.ArrayList

class LevelAdapter(private val mainActivity: MainActivity, private val levels: ArrayList<Level>,
                   private val screenHolder: DescriptionScreenHolder) : RecyclerView.Adapter<LevelHolder>(){

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): LevelHolder {
        val view = LayoutInflater.from(mainActivity).inflate(R.layout.level_item, viewGroup, false)
        return LevelHolder(view)
    }

    override fun onBindViewHolder(viewHolder: LevelHolder, i: Int) {
        val level = levels[i]
        viewHolder.number.text = (i + 1).toString()
        viewHolder.name.text = level.name
        viewHolder.bg.background = level.bg
        setSize(viewHolder)
        // setSize and initParams both edit the same layout params object, so a recycled holder
        // gets fresh size and margins for its new position.
        initParams(i, viewHolder)
        // The listener captures this bind's level, so a recycled view reports the level it was
        // last bound to.
        viewHolder.content.setOnClickListener {
            Database.instance.setSavedLanguageLevel(level)
            screenHolder.setData(ScreenData(ScreenType.LEVEL, level))
        }
    }

    private fun setSize(viewHolder: LevelHolder) {
        val cardView = viewHolder.content
        // The cast only works when the card is the item root placed by a GridLayoutManager;
        // otherwise it throws ClassCastException.
        val layoutParams = cardView.layoutParams as GridLayoutManager.LayoutParams
        val margin = AndroidUtils.dpToPx(mainActivity,25F)
        // With screen width W and margin m, two cards take W − 3m, leaving 3m for margins; e.g. W
        // = 1080 and m = 75 give 540 − 112.5 = 427.5, truncated to 427.
        val width = (AndroidUtils.getScreenWidth(mainActivity) / 2 - 1.5 * margin).toInt()
        layoutParams.width = width
        layoutParams.height = width
        cardView.layoutParams = layoutParams
    }

    private fun initParams(position: Int, viewHolder: LevelHolder) {
        val cardView = viewHolder.content
        val params = cardView.layoutParams as GridLayoutManager.LayoutParams
        // Only positions 0 and 1 get the larger top margin, which with two cards per row is the
        // first row.
        if (position < 2) {
            params.topMargin = AndroidUtils.dpToPx(mainActivity, 75F).toInt()
        } else {
            params.topMargin = AndroidUtils.dpToPx(mainActivity, 25F).toInt()
        }
        // Even positions get a 25dp start margin and odd ones 12.5dp, so cards alternate as left
        // and right when rows hold two.
        if (position % 2 == 0) {
            params.marginStart = AndroidUtils.dpToPx(mainActivity, 25F).toInt()
        } else {
            params.marginStart = AndroidUtils.dpToPx(mainActivity, 12.5F).toInt()
        }
        viewHolder.content.layoutParams = params
    }

    override fun getItemCount(): Int {
        return levels.size
    }
}
