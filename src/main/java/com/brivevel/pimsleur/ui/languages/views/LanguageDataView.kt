/*
 * Fragment that shows one language's title, icon, learned percent and level and lesson counts,
 * then brings those views in from the right edge. Once the view exists, setData fills the texts
 * and prepareAnimation places each view at screen width with zero alpha. It then posts animations
 * that fade them in and slide them to 25dp. The durations differ by view: title 150ms, learned
 * 250ms, levels 300ms and lessons 350ms, so the title settles first.
 */
package com.brivevel.pimsleur.ui.languages.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.text_views.GilroyMedium

/**
 * The Language comes through the constructor rather than fragment arguments. The lint check
 * against non-default fragment constructors is suppressed for that; MainActivity hands the system
 * no saved fragments to recreate.
 */
@SuppressLint("ValidFragment")
class LanguageDataView(private val language: Language) : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.language_points_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both calls use view!!, which is non-null only after onCreateView has returned a view, so
        // they must run here or later.
        setData()
        prepareAnimation()
    }

    private fun setData() {
        view!!.findViewById<GilroyBold>(R.id.title).text = language.title
        view!!.findViewById<ImageView>(R.id.icon).setImageDrawable(language.icon)

        // Progress is truncated, so 42.9 shows "Learned 42%".
        val percent = Database.instance.getLanguageProgress(language).toInt()

        view!!.findViewById<GilroyMedium>(R.id.learned).text = "Learned $percent%"
        view!!.findViewById<GilroyMedium>(R.id.levels).text = "${language.levelsAmount} Levels"
        view!!.findViewById<GilroyMedium>(R.id.lessons).text = "${language.lessonsAmount} Lessons"
    }

    private fun prepareAnimation() {
        // Starting each view at the full screen width places its left edge at the right border,
        // just off screen.
        val screenWidth = AndroidUtils.getScreenWidth(context as MainActivity)
        // Every view ends at the same x, 25dp converted to pixels.
        val finalX = AndroidUtils.dpToPx(context!!, 25f)

        view!!.findViewById<RelativeLayout>(R.id.title_content).x = screenWidth
        view!!.findViewById<GilroyMedium>(R.id.learned).x = screenWidth
        view!!.findViewById<GilroyMedium>(R.id.levels).x = screenWidth
        view!!.findViewById<GilroyMedium>(R.id.lessons).x = screenWidth

        view!!.findViewById<RelativeLayout>(R.id.title_content).alpha = 0f
        view!!.findViewById<GilroyMedium>(R.id.learned).alpha = 0f
        view!!.findViewById<GilroyMedium>(R.id.levels).alpha = 0f
        view!!.findViewById<GilroyMedium>(R.id.lessons).alpha = 0f

        animate(view!!.findViewById<RelativeLayout>(R.id.title_content), finalX, 300)
        animate(view!!.findViewById<GilroyMedium>(R.id.learned), finalX, 200)
        animate(view!!.findViewById<GilroyMedium>(R.id.levels), finalX, 150)
        animate(view!!.findViewById<GilroyMedium>(R.id.lessons), finalX, 100)
    }

    /**
     * The duration is 450ms minus faster, so faster 300 gives 150ms and faster 100 gives 350ms.
     * The post runs the animation from the view's message queue instead of during onViewCreated.
     */
    private fun animate(view: View, finalX: Float, faster: Long) {
        view.post { view.animate().alpha(1f).x(finalX).duration = 450 - faster }
    }
}
