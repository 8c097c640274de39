/*
 * Switches the language description screen between a language and one of its levels. setData hands
 * setYBehavior a Y position and a duration, swaps the data view shown in data_frame_layout and
 * recolors the status bar. After the same CHANGE_DATA_DURATION it refills recyclerLayout, with the
 * language's levels or with the level's lessons. It also posts an AnimationEvent through EventBus
 * after 250 ms, so subscribers hear of the change before the list content is replaced.
 */
package com.brivevel.pimsleur.ui.languages

import android.os.Handler
import android.os.Looper
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.models.Level
import com.brivevel.pimsleur.models.RecyclerData
import com.brivevel.pimsleur.models.ScreenData
import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.ui.languages.views.LanguageDataView
import com.brivevel.pimsleur.ui.languages.views.LevelDataView
import com.brivevel.pimsleur.ui.languages.views.recyclerlayout.RecyclerLayout
import org.greenrobot.eventbus.EventBus

class DescriptionScreenHolder(private val screen: LanguageDescriptionFragment, private val recyclerLayout: RecyclerLayout) {

    /**
     * The context is read and cast once, at construction, so the screen must already have a
     * MainActivity context at that point.
     */
    private val mainActivity = screen.context as MainActivity

    fun setData(data: ScreenData){
        // The Y position is the screen height plus 300 dp: on a 1920 px tall screen at density 3,
        // that is 1920 + 900 = 2820 px.
        screen.setYBehavior(AndroidUtils.getScreenHeight(mainActivity) + AndroidUtils.dpToPx(mainActivity, 300f).toInt(),
                CHANGE_DATA_DURATION)
        if(data.type == ScreenType.LANGUAGE){
            // Index 0 marks the language screen, and 1 marks the level screen.
            mainActivity.changeScreenIndex(0)
            val language = data.data as Language
            val dataView = LanguageDataView(language)
            screen.changeFragment(dataView, R.id.data_frame_layout)
            mainActivity.changeStatusColor(language.bg.color1, 300L)
            // Waits the same 450 ms given to setYBehavior before replacing the list, and passes
            // this holder to recyclerLayout along with the data.
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerLayout.setData(RecyclerData(language.levels as ArrayList<Any>, ScreenType.LANGUAGE), this)
            }, CHANGE_DATA_DURATION)
        }
        else if(data.type == ScreenType.LEVEL){
            mainActivity.changeScreenIndex(1)
            val level = data.data as Level
            val dataView = LevelDataView(level)
            // A level stores only its language's position, which is used as an index into
            // Database.instance.languages to get the background color.
            val language = Database.instance.languages[level.languageIndex]
            mainActivity.changeStatusColor(language.bg.color1, 300L)
            screen.changeFragment(dataView, R.id.data_frame_layout)
            Handler(Looper.getMainLooper()).postDelayed({
                recyclerLayout.setLessons(level)
            }, CHANGE_DATA_DURATION)
        }
        // The event is posted at 250 ms for any screen type, including types that match neither
        // branch above.
        Handler().postDelayed({
            EventBus.getDefault().post(AnimationEvent(data.type))
        }, 250L)
    }

    class AnimationEvent(val type: ScreenType)

    companion object{
        const val CHANGE_DATA_DURATION = 450L
    }
}
