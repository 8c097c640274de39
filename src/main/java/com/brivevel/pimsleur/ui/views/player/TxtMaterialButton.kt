/*
 * A custom FrameLayout that inflates the txt_material_button layout into itself and shows an icon
 * that Database loads from the open-book.png asset.
 */
package com.brivevel.pimsleur.ui.views.player

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.R

class TxtMaterialButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.txt_material_button, this, true)

        findViewById<ImageView>(R.id.icon).setImageDrawable(Database.instance.getAssetsIcon("open-book.png", context))
    }
}
