/*
 * A FrameLayout holding a titled RecyclerView that shows one of two lists: a two-column grid of a
 * language's levels, or a single-column list of one level's lessons. Scroll deltas from the list
 * go to a HeadlineAdapter built on the title view, and scrollTop resets both the list and the
 * headline. It must be inflated inside MainActivity. bg must be assigned before setLessons runs.
 * updateRoomLessons does nothing until setLessons has stored a level.
 */
package com.brivevel.pimsleur.ui.languages.views.recyclerlayout

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.Level
import com.brivevel.pimsleur.models.RecyclerData
import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.ui.Bg
import com.brivevel.pimsleur.ui.languages.DescriptionScreenHolder
import com.brivevel.pimsleur.ui.languages.levels.LevelAdapter
import com.brivevel.pimsleur.ui.languages.levels.lessons.LessonsAdapter
import com.brivevel.pimsleur.ui.text_views.GilroyMedium
import com.brivevel.pimsleur.ui.views.headline.HeadlineAdapter
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

class RecyclerLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * This cast throws if the view is inflated under any context other than MainActivity.
     */
    private var mainActivity: MainActivity = context as MainActivity
    private var headlineAdapter: HeadlineAdapter
    private var lessonsAdapter: LessonsAdapter? = null

    private lateinit var currentLevel: Level

    lateinit var bg: Bg

    init {
        LayoutInflater.from(context).inflate(R.layout.recycler_container, this, true)
        headlineAdapter = HeadlineAdapter(findViewById<GilroyMedium>(R.id.recycler_title))
        // The list's height is fixed to the full screen height.
        findViewById<RecyclerView>(R.id.recycler_view).layoutParams.height = AndroidUtils.getScreenHeight(mainActivity)
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                this@RecyclerLayout.onScrolled(dy)
            }
        })
    }

    /**
     * Only ScreenType.LANGUAGE is handled. For any other type, the title and list stay as they
     * were. The list is cast to Level items without a check.
     */
    fun setData(data: RecyclerData, screenHolder: DescriptionScreenHolder) {
        if (data.screenType == ScreenType.LANGUAGE) {
            val list = data.list as ArrayList<Level>

            findViewById<GilroyMedium>(R.id.recycler_title).text = "Levels (" + list.size + ")"

            val levelsAdapter = LevelAdapter(mainActivity, list, screenHolder)
            findViewById<RecyclerView>(R.id.recycler_view).adapter = levelsAdapter
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 2)

            // When the grid switches back to levels, the lessons adapter is taken off EventBus.
            unregisterAdapter()
        }
    }

    fun setLessons(level: Level) {
        this.currentLevel = level
        val list: ArrayList<Lesson> = level.lessons

        findViewById<GilroyMedium>(R.id.recycler_title).text = "Lessons (" + level.lessonsAmount + ")"

        // bg is lateinit, so calling this before bg is assigned throws.
        lessonsAdapter = LessonsAdapter(mainActivity, list, bg)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = lessonsAdapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 1)
    }

    fun onScrolled(dy: Int) {
        headlineAdapter.onScrolled(dy)
    }

    fun scrollTop() {
        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
        // The headline is given the negative of its scrolled value, so a scrolled value of 300
        // becomes onScrolled(-300). This goes along with the list's jump to position 0.
        headlineAdapter.onScrolled(-headlineAdapter.scrolled)
    }

    fun unregisterAdapter() {
        // The adapter reference is dropped only if it was registered. If it was not, the reference
        // is kept.
        if (EventBus.getDefault().isRegistered(lessonsAdapter)) {
            EventBus.getDefault().unregister(lessonsAdapter)
            lessonsAdapter = null
        }
    }

    fun updateRoomLessons() {
        // This guard skips the database update when no level has been opened with setLessons yet.
        if (this::currentLevel.isInitialized)
            Database.instance.updateRoomLessonsData(currentLevel)
    }
}
