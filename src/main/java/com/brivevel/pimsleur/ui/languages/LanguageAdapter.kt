/*
 * Feeds a RecyclerView with one LanguageView per language and a single AddLanguageButton after
 * them. getItemCount adds one slot to the list size, and getItemViewType marks only the positions
 * below the size as languages. With 3 languages there are 4 items: positions 0 to 2 are languages
 * and position 3 is the button. An empty list shows only the button.
 */
package com.brivevel.pimsleur.ui.languages

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.ui.home.AddLanguageButton
import com.brivevel.pimsleur.ui.languages.views.LanguageView

class LanguageAdapter(private val mainActivity: MainActivity, private val languages:ArrayList<Language>)
    : RecyclerView.Adapter<LanguageHolder>(){

    private var LANGUAGE_VIEW = 0
    private val ADD_BUTTON = 1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LanguageHolder {
        val view:ViewGroup = if(viewType == LANGUAGE_VIEW)
            LanguageView(mainActivity)
        else AddLanguageButton(mainActivity)
        return LanguageHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageHolder, i: Int) {
        // This guard stops the trailing button position from indexing the list, so the
        // LanguageView cast below is reached only for language rows.
        if(i < languages.size) {
            val language = languages[i]
            val view = holder.view as LanguageView
            holder.initMargins(i, mainActivity, languages.size-1, 115f)
            view.setHomeScreenData(language, mainActivity)
        }
        // The button row gets its margins from its own position, which always equals
        // languages.size.
        if(holder.itemView is AddLanguageButton){
            (holder.itemView as AddLanguageButton).initMargins(i)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(position < languages.size) LANGUAGE_VIEW else ADD_BUTTON
    }
    override fun getItemCount(): Int {
        return languages.size + 1
    }
}
