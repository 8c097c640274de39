/*
 * A TextView that sets its typeface to the shared Gilroy-Regular font whenever it is built,
 * including from XML.
 */
package com.brivevel.pimsleur.ui.text_views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class GilroyRegular(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    init {
        typeface = GilroyFonts.get(context, "Gilroy-Regular")
    }
}
