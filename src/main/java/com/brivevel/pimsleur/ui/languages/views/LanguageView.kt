/*
 * Home-screen card for one language. The constructor inflates the card layout and sizes the card
 * from its measured width. setHomeScreenData then fills the gradient background, title, icon,
 * asset button icons and progress bar. It also wires two buttons that open
 * LanguageDescriptionFragment in the bottom container, item_1 in LEVEL mode and item_2 in LANGUAGE
 * mode. The clicks act only while mainActivity.screenIndex is -1.
 */
package com.brivevel.pimsleur.ui.languages.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.ui.languages.LanguageDescriptionFragment
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.views.CustomCardView
import com.brivevel.pimsleur.ui.views.CustomProgressBar

class LanguageView(context: Context) : FrameLayout(context) {
    /**
     * The context must be a MainActivity; any other context throws ClassCastException at
     * construction.
     */
    private val mainActivity = context as MainActivity

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.language_item, this, true)

        initSize()
    }

    fun setHomeScreenData(language: Language, context: Context) {
        findViewById<RelativeLayout>(R.id.card).background =
            language.bg.make(GradientDrawable.Orientation.TOP_BOTTOM)
        findViewById<GilroyBold>(R.id.title).text = language.title
        findViewById<ImageView>(R.id.icon).setImageDrawable(language.icon)

        setButtonIcons()

        // The buttons container is made visible only in this home-screen setup.
        findViewById<RelativeLayout>(R.id.buttons).visibility = VISIBLE

        // The percent is truncated to a whole number before it goes to the progress bar.
        val percent = Database.instance.getLanguageProgress(language).toInt()

        findViewById<CustomProgressBar>(R.id.custom_progress_bar).setProgress(percent)

        // The fragment is changed only while screenIndex is -1; in any other state the tap does
        // nothing.
        findViewById<RelativeLayout>(R.id.item_1).setOnClickListener { if (mainActivity.screenIndex == -1)
            mainActivity.changeFragment(LanguageDescriptionFragment(language, ScreenType.LEVEL), R.id.fragment_container_bottom) }
        findViewById<RelativeLayout>(R.id.item_2).setOnClickListener { if (mainActivity.screenIndex == -1)
            mainActivity.changeFragment(LanguageDescriptionFragment(language, ScreenType.LANGUAGE), R.id.fragment_container_bottom) }
    }

    private fun setButtonIcons() {
        // Inside apply, getAssetsIcon resolves on the Database instance, and context is this
        // view's context.
        Database.instance.apply {
            findViewById<ImageView>(R.id.ic_continue).setImageDrawable(
                getAssetsIcon("ic_continue.png", context)
            )
            findViewById<ImageView>(R.id.ic_choose).setImageDrawable(
                getAssetsIcon("ic_levels.png", context)
            )
        }
    }

    // Card height follows its width (ratio 1.036), but is at least 300dp
    private fun initSize() {
        // Posting waits until the card has been laid out, so its width is known. For example, at
        // density 3 the 300dp floor is 900px. A width of 1000px gives 965px, which is used. A
        // width of 800px gives 772px, which is raised to 900px.
        findViewById<CustomCardView>(R.id.card_content).post {
            val awaitHeight = findViewById<CustomCardView>(R.id.card_content).width / 1.036

            val fixedHeight = if (awaitHeight < AndroidUtils.dpToPx(mainActivity, 300f)) {
                AndroidUtils.dpToPx(mainActivity, 300f).toInt()
            } else {
                awaitHeight.toInt()
            }

            val params =
                findViewById<CustomCardView>(R.id.card_content).layoutParams as RelativeLayout.LayoutParams

            params.height = fixedHeight

            findViewById<CustomCardView>(R.id.card_content).layoutParams = params
        }
    }
}
