/*
 * Binds each Language in the given list to a card in the language picker and lets the user toggle
 * whether it is saved. Every bind resets the card's size, content, margins and style from
 * Database.instance, keyed by the item's position. A click flips the style and adds or deletes the
 * saved entry under that same position, so list indices and saved-language keys must match.
 */
package com.brivevel.pimsleur.ui.languages.choose_languages

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language

import java.util.ArrayList

class ChooseLanguageAdapter(
    private val mainActivity: MainActivity,
    private val languages: ArrayList<Language>
) : RecyclerView.Adapter<ChooseLanguageHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ChooseLanguageHolder {
        return ChooseLanguageHolder(
                LayoutInflater.from(mainActivity).inflate(R.layout.choose_language_item, viewGroup, false)
        )
    }

    override fun getItemCount(): Int {
        return languages.size
    }


    override fun onBindViewHolder(holder: ChooseLanguageHolder, position: Int) {
        setSize(holder)
        val database = Database.instance
        val language = languages[position]

        holder.icon.setImageDrawable(language.icon)
        holder.title.text = language.title
        holder.content.background = language.bg.make50()
        holder.doneIc.setImageDrawable(
                database.getAssetsIcon("ic_chosen.png", mainActivity)
        )
        setMargins(holder, position)


        // Passing true gives a zero-length animation, so a recycled holder hides the icon at once
        // instead of shrinking it while the list scrolls.
        if (database.isLanguageSaved(position)) {
            setSavedStyle(holder)
        } else setDefaultStyle(holder, true)

        holder.itemView.setOnClickListener {
            // Taps change nothing unless screenIndex is -1; the card's style is updated first,
            // then the database.
            if (mainActivity.screenIndex == -1) {
                if (database.isLanguageSaved(position)) {
                    setDefaultStyle(holder, false)
                    database.deleteSavedLanguage(position, language.getSavedSettings())
                } else {
                    setSavedStyle(holder)
                    database.addSavedLanguage(position)
                }
            }
        }
    }

    /**
     * A translucent white overlay becomes the card's foreground and the icon grows from scale 0 to
     * 1 over 150 ms; the animator starts by itself on the next frame.
     */
    private fun setSavedStyle(holder: ChooseLanguageHolder){
        val drawable = ColorDrawable()
        drawable.color = ContextCompat.getColor(mainActivity, R.color.colorWhiteAlpha60)
        holder.card.foreground = drawable
        holder.doneIc.animate().
                scaleX(1f).
                scaleY(1f)
                .setDuration(150)
    }

    /**
     * Undoes setSavedStyle: runOnce true (from binding) gives duration 0, so the icon snaps to
     * scale 0, while false (from a click) shrinks it over 150 ms.
     */
    private fun setDefaultStyle(holder: ChooseLanguageHolder, runOnce: Boolean){
        holder.card.foreground = null
        val duration: Long = if (runOnce) 0 else 150
        holder.doneIc.animate()
                .scaleY(0f)
                .scaleX(0f)
                .setDuration(duration)
    }


    /**
     * Only screens whose AndroidUtils width is 720 or less get a 25 dp end margin on the card;
     * wider screens keep the layout's own params.
     */
    private fun setSize(holder: ChooseLanguageHolder){
        if (AndroidUtils.getScreenWidth(mainActivity) > 720){
            return
        }
        val params = holder.card.layoutParams as GridLayoutManager.LayoutParams
        params.marginEnd = AndroidUtils.dpToPx(mainActivity, 25f).toInt()
        holder.card.layoutParams = params
    }

    /**
     * Position 0 gets 150 dp above and 12 dp below, the last item 12 dp above and 24 dp below,
     * every other item 12 dp on each side. With a single item only the first branch runs, so its
     * bottom margin is 12 dp, not 24.
     */
    private fun setMargins(holder: ChooseLanguageHolder, position: Int){
        val top: Int
        val bottom : Float
        if (position == 0){
            top = AndroidUtils.dpToPx(mainActivity, 150f).toInt()
            bottom = AndroidUtils.dpToPx(mainActivity, 12f)
        } else if (position == languages.size - 1){
            top = AndroidUtils.dpToPx(mainActivity, 12f).toInt()
            bottom = AndroidUtils.dpToPx(mainActivity, 24f)
        } else {
            top = AndroidUtils.dpToPx(mainActivity, 12f).toInt()
            bottom = AndroidUtils.dpToPx(mainActivity, 12f)
        }


        val params = holder.itemView.layoutParams as GridLayoutManager.LayoutParams
        params.topMargin = top
        params.bottomMargin = bottom.toInt()
        holder.itemView.layoutParams = params



    }
}
