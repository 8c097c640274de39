/*
 * Language with its levels and display data. lessonsAmount, learned and currentLevel can change
 * after construction.
 */
package com.brivevel.pimsleur.models

import android.graphics.drawable.Drawable
import com.brivevel.pimsleur.room.languages.LanguageModel
import com.brivevel.pimsleur.ui.Bg

class Language(val index: Int,
               val title: String,
               val bg: Bg,
               val icon: Drawable,
               var lessonsAmount: Int,
               val levelsAmount: Int,
               var learned: Int,
               var currentLevel: Int,
               val levels: ArrayList<Level>) {

  /**
   * Copies only index, currentLevel and learned; lessonsAmount and the levels list are not saved.
   */
  fun getSavedSettings() = LanguageModel(index, currentLevel, learned)
}
