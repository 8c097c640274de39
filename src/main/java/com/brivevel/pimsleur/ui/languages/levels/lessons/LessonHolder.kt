/*
 * Holds the views of one lesson row. When created, it gives the row's progress bar a two-layer
 * drawable: a flat background under a gradient from bg that is clipped to the progress. It also
 * applies the lesson-row sizing and tint to the download button once.
 */
package com.brivevel.pimsleur.ui.languages.levels.lessons

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.graphics.drawable.ShapeDrawable
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.Bg
import com.brivevel.pimsleur.ui.text_views.GilroyMedium
import com.brivevel.pimsleur.ui.views.CustomCardView

class LessonHolder(view: View, val bg: Bg) : RecyclerView.ViewHolder(view) {
    val content: CustomCardView = view.findViewById(R.id.content)
    val lessonNumber: GilroyMedium = view.findViewById(R.id.lesson_number)
    val lessonPercent: GilroyMedium = view.findViewById(R.id.percent)
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    val downloadButton: DownloadButton = view.findViewById(R.id.download_btn)

    init {
        val backgroundDrawable = ShapeDrawable()
        backgroundDrawable.setColorFilter(Color.parseColor("#F8F8F8"), PorterDuff.Mode.SRC_IN)
        val progressDrawable = bg.make(GradientDrawable.Orientation.LEFT_RIGHT)
        progressDrawable.cornerRadius = AndroidUtils.dpToPx(view.context, 8F)
        // With scaleWidth 1 and scaleHeight 0 the drawable shrinks only horizontally from the
        // start edge: at level 4000 of 10000 it shows 40% of the gradient, while the background
        // layer ignores level.
        val clip = ScaleDrawable(progressDrawable, Gravity.START, 1F, 0F)
        val layers = arrayOf<Drawable>(backgroundDrawable, clip)
        val layerDrawable = LayerDrawable(layers)
        progressBar.progressDrawable = layerDrawable
        downloadButton.applyLessonSettings()
    }
}
