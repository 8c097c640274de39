/*
 * Immutable level: name, description, lesson count and list, plus its language's icon and index.
 */
package com.brivevel.pimsleur.models

import android.graphics.drawable.Drawable
import com.brivevel.pimsleur.ui.Bg

class Level(val name: String,
            val description: String,
            val lessonsAmount: Int,
            val bg: Bg,
            val lessons: ArrayList<Lesson>,
            val languageIcon: Drawable,
            val languageIndex: Int,
            val index: Int)
