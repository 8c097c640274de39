package com.brivevel.pimsleur.ui.text_views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

open class GilroyMedium(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    init {
        typeface = GilroyFonts.get(context, "Gilroy-Medium")
    }
}

/**
 * Loads each font from assets/fonts once and shares it between the Gilroy views.
 */
internal object GilroyFonts {
    private val fonts = HashMap<String, Typeface>()

    fun get(context: Context, name: String): Typeface =
        fonts.getOrPut(name) { Typeface.createFromAsset(context.assets, "fonts/$name.ttf") }
}
