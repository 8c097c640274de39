/*
 * Shows one level: it inflates the layout, fills the title, icon and description from the Level
 * passed in, then slides the title block and progress bar in from the right screen edge while
 * fading them and the description in. onViewCreated runs setData before prepareAnimation. The
 * progress value is read from Database at once but is only applied to the bar after 450 ms, which
 * is longer than the longest fade (350 ms).
 */
package com.brivevel.pimsleur.ui.languages.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.brivevel.pimsleur.models.Level
import com.brivevel.pimsleur.ui.text_views.ExpandableTextView
import com.brivevel.pimsleur.ui.text_views.GilroyBold
import com.brivevel.pimsleur.ui.views.CustomProgressBar

@SuppressLint("ValidFragment")
/**
 * Shows a level's title, icon, description and learning progress. The level comes through the
 * constructor; MainActivity hands the system no saved fragments to recreate.
 */
class LevelDataView(private val level: Level) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.level_data_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setData()
        prepareAnimation()
    }

    private fun setData() {
        view!!.findViewById<GilroyBold>(R.id.title).text = level.name
        view!!.findViewById<ImageView>(R.id.icon).setImageDrawable(level.languageIcon)
        view!!.findViewById<ExpandableTextView>(R.id.level_description).setContent(level.description)

        // The stored progress is truncated to an Int here. The post runs 450 ms later, so it uses
        // safe calls in case the fragment's view is gone by then.
        val learnedValue = Database.instance.getLevelProgress(level).toInt()
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<CustomProgressBar>(R.id.custom_progress_bar)?.setProgress(learnedValue)
        }, 450)
    }

    private fun prepareAnimation() {
        val activity = context as MainActivity

        val screenWidth = AndroidUtils.getScreenWidth(activity)
        // This is the resting x for the sliding views: 25 dp converted to pixels. They start at
        // the full screen width, just off the right edge.
        val x = AndroidUtils.dpToPx(context!!, 25f)

        view!!.findViewById<RelativeLayout>(R.id.title_content).x = screenWidth
        view!!.findViewById<CustomProgressBar>(R.id.custom_progress_bar).x = screenWidth
        view!!.findViewById<RelativeLayout>(R.id.title_content).alpha = 0f
        view!!.findViewById<CustomProgressBar>(R.id.custom_progress_bar).alpha = 0f
        view!!.findViewById<ExpandableTextView>(R.id.level_description).alpha = 0f

        animateAlphaAndX(view!!.findViewById<RelativeLayout>(R.id.title_content), x, 300)
        animateAlphaAndX(view!!.findViewById<CustomProgressBar>(R.id.custom_progress_bar), x, 200)
        animateAlpha(view!!.findViewById<ExpandableTextView>(R.id.level_description), 100)
    }

    /**
     * The duration is 450 minus faster. This gives the title 150 ms, the progress bar 250 ms and
     * the description 350 ms, so the three finish one after another. Posting to the view queues
     * the animation after the starting x and alpha set in prepareAnimation.
     */
    private fun animateAlphaAndX(view: View, finalX: Float, faster: Long) {
        view.post {
            view.animate().alpha(1f).x(finalX).setDuration(450 - faster)
        }
    }

    private fun animateAlpha(view: View, faster: Long) {
        view.post {
            view.animate().alpha(1f).setDuration(450 - faster)
        }
    }
}
