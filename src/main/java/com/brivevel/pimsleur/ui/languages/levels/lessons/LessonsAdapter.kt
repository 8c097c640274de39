/*
 * Lists a language's lessons, one row each with its number, percent, progress bar and download
 * button, and tints the row whose lesson id equals PlayerService.lessonId. Tapping the first row
 * opens the player at once. Tapping any other row hands the lesson to Billing with OPEN_PLAYER,
 * and the player opens only when Billing.OpenPlayerEvent arrives on the EventBus. setPlayer stores
 * the lesson, shows the player and updates the playing id, then rebinds the new and previous rows
 * so the tint moves. LessonDataChange events rebind a single row.
 */
package com.brivevel.pimsleur.ui.languages.levels.lessons

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.ui.Bg
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LessonsAdapter(
    private val mainActivity: MainActivity,
    private val lessons: ArrayList<Lesson>,
    private val bg: Bg
) : RecyclerView.Adapter<LessonHolder>() {
    /**
     * Adapter position of the row last opened through setPlayer. It starts at 0, so the first open
     * also rebinds row 0.
     */
    private var currentLesson = 0
    private val billing: Billing

    init {
        billing = Billing.instance
        // Registering during construction lets both @Subscribe methods receive events posted from
        // then on.
        EventBus.getDefault().register(this)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): LessonHolder {
        val view =
            LayoutInflater.from(mainActivity)
                .inflate(R.layout.lesson_item, viewGroup, false)
        return LessonHolder(view, bg)
    }

    override fun onBindViewHolder(holder: LessonHolder, index: Int) {
        // Positions are 0-based and labels 1-based, so position 0 shows "Lesson 1".
        val number = index + 1
        val lesson = lessons[index]
        holder.lessonNumber.text = "Lesson $number"
        holder.lessonPercent.text = "${lesson.percent}%"
        initMargins(index, holder)
        holder.progressBar.progress = lesson.percent

        // The tint comes from the shared PlayerService.lessonId, not from currentLesson, so any
        // rebind shows the current playing state.
        if (PlayerService.lessonId == lesson.id)
            setClickedStyle(holder, lesson.bg.getMainColor(lesson.languageNum))
        else setNotClickedStyle(holder)

        // The first lesson opens directly, the others go through billing
        holder.content.setOnClickListener {
            if (index == 0)
                setPlayer(lesson, index)
            else
                billing.initBillingClient(lesson, Billing.PostAction.OPEN_PLAYER)
        }

        holder.downloadButton.set(lesson, mainActivity)
    }

    private fun setPlayer(
        lesson: Lesson,
        index: Int
    ) {
        // The playing id is set before the rebinds so that onBindViewHolder sees the new value.
        Database.instance.setCurrentLesson(lesson)
        mainActivity.setPlayerView(lesson)
        PlayerService.lessonId = lesson.id
        // For example, moving from row 2 to row 5 tints row 5 and resets row 2 to the ripple. If
        // both indexes are the same, that row is rebound twice.
        notifyItemChanged(index)
        notifyItemChanged(currentLesson)
        currentLesson = index
    }

    private fun setClickedStyle(holder: LessonHolder, mainColor: Int) {
        val colorDrawable = ColorDrawable()
        // The language's main color at 30% opacity is laid over the row as a foreground.
        colorDrawable.color = AndroidUtils.adjustAlpha(mainColor, 0.3f)

        holder.content.foreground = colorDrawable
    }

    private fun setNotClickedStyle(holder: LessonHolder) {
        val outValue = TypedValue()
        // This resolves the theme's selectableItemBackground to a drawable resource, so unselected
        // rows show the standard touch feedback and recycled rows lose an earlier tint.
        mainActivity.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

        holder.content.foreground = ContextCompat.getDrawable(mainActivity, outValue.resourceId)
    }

    /**
     * Holders are recycled, so both margins are set on every bind. The first row gets 85dp on top
     * and the rest 25dp. The last row gets 50dp at the bottom and the rest 0. A one-row list gets
     * both 85dp and 50dp.
     */
    private fun initMargins(position: Int, holder: LessonHolder) {
        val params =
            holder.itemView.layoutParams as GridLayoutManager.LayoutParams

        if (position == 0) {
            params.topMargin = AndroidUtils.dpToPx(mainActivity, 85f).toInt()
            holder.content.layoutParams = params
        } else {
            params.topMargin = AndroidUtils.dpToPx(mainActivity, 25f).toInt()
            holder.content.layoutParams = params
        }

        if (position == lessons.size - 1) {
            params.bottomMargin = AndroidUtils.dpToPx(mainActivity, 50f).toInt()
            holder.content.layoutParams = params
        } else {
            params.bottomMargin = 0
            holder.content.layoutParams = params
        }
    }

    override fun getItemCount(): Int {
        return lessons.size
    }

    /**
     * MAIN delivery keeps notifyItemChanged on the UI thread, which RecyclerView needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLessonDataChange(event: LessonDataChange) {
        notifyItemChanged(event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenPlayerEvent(event: Billing.OpenPlayerEvent) {
        // The lesson's number is used as its adapter position for the rebind and for
        // currentLesson.
        setPlayer(event.lesson, event.lesson.number )
    }

    /**
     * Event carrying the adapter position to rebind.
     */
    class LessonDataChange(val index: Int)
}
