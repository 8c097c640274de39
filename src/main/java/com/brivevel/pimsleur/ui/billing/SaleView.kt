/*
 * A corner badge that, through setSale, shows a discount label on a tinted background.
 */
package com.brivevel.pimsleur.ui.billing

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.brivevel.pimsleur.R

import kotlinx.android.synthetic.main.sale_view.view.*

class SaleView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.sale_view, this, true)
    }

    // For example, setSale(85, red) sets the text to "-85%" and paints the rounded-corner drawable
    // red. SRC_IN keeps the drawable's shape and replaces its colour.
    fun setSale(sale: Int, color: Int) {
        val value = "-$sale%"

        sale_text.text = value
        val background = ContextCompat.getDrawable(context, R.drawable.bottom_right_corner_20dp)!!
        background.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        content.background =  background
    }

}
