/*
 * A fragment that shows a language, or that language's current level, over the language's
 * background and displays its details in a bottom sheet. The bottom sheet is a RecyclerLayout
 * whose movement is handled by BehaviorHolder. After the view is created, init builds the holders
 * and then setData hands the chosen ScreenData to DescriptionScreenHolder. Later, EventBus events
 * drive the sheet: an AnimationEvent raises it to the height of the description plus some padding
 * and can show a one-time free-lessons notice, a ScreenChange resets it to the language screen,
 * and a CloseLayout collapses it. The fragment registers with EventBus in onCreateView and onStart
 * and unregisters in onStop, so events are handled only while it is started.
 */
package com.brivevel.pimsleur.ui.languages

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.PreferencesUtils
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.models.ScreenData
import com.brivevel.pimsleur.models.ScreenType
import com.brivevel.pimsleur.ui.BackButton
import com.brivevel.pimsleur.ui.languages.views.recyclerlayout.BehaviorHolder
import com.brivevel.pimsleur.ui.languages.views.recyclerlayout.RecyclerLayout
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification.FreeLessonsNotification
import com.brivevel.pimsleur.ui.views.player.TextMaterialView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Suppresses the lint check on fragments that take constructor arguments; language and type reach
 * this fragment only through its constructor.
 */
@SuppressLint("ValidFragment")
class LanguageDescriptionFragment(val language: Language, private val type: ScreenType) :
    Fragment() {

    private lateinit var behaviorHolder: BehaviorHolder
    private lateinit var screenHolder: DescriptionScreenHolder

    private lateinit var mainActivity: MainActivity

    private lateinit var behavior: BottomSheetBehavior<RecyclerLayout>

    /**
     * Lets the sheet refresh its room lessons before the fragment stops, then unregisters so no
     * events are delivered while it is stopped.
     */
    override fun onStop() {
        (view!!.findViewById<RecyclerLayout>(R.id.recyclerLayout)).updateRoomLessons()
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // onCreateView may already have registered this fragment, and EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_language_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setData()
    }

    /**
     * Must run before setData and before any event handler, because those use the lateinit fields
     * set here.
     */
    private fun init() {
        mainActivity = activity as MainActivity
        behavior =
            BottomSheetBehavior.from<RecyclerLayout>((view!!.findViewById(R.id.recyclerLayout)))
        behaviorHolder = BehaviorHolder(view!!.findViewById(R.id.recyclerLayout), behavior,mainActivity)
        screenHolder = DescriptionScreenHolder(this,view!!.findViewById(R.id.recyclerLayout))
    }

    private fun setData() {
        (view!!.findViewById<BackButton>(R.id.back_btn)).setThinIc()
        view!!.findViewById<CoordinatorLayout>(R.id.content).background = language.bg
        (view!!.findViewById<RecyclerLayout>(R.id.recyclerLayout)).bg = language.bg

        // For LEVEL, the level used is the entry in language.levels at index
        // language.currentLevel.
        when (type) {
            ScreenType.LANGUAGE -> {
                screenHolder.setData(ScreenData(ScreenType.LANGUAGE, language))
            }

            ScreenType.LEVEL -> {
                screenHolder.setData(
                    ScreenData(
                        ScreenType.LEVEL,
                        language.levels[language.currentLevel]
                    )
                )
            }
        }
    }

    /**
     * Posts the transaction to the main looper so it can be called from any thread. Only a
     * TextMaterialView gets the open transition and a back stack entry, so pressing back returns
     * to the previous content; any other fragment simply replaces what is in frame.
     */
    fun changeFragment(fragment: Fragment, frame: Int) {
        try {
            val mainHandler = Handler(Looper.getMainLooper())

            mainHandler.post(object : Runnable {
                override fun run() {

                    val transaction = mainActivity.supportFragmentManager.beginTransaction()
                    transaction.replace(frame, fragment)
                    if (fragment is TextMaterialView) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        transaction.addToBackStack(null)
                    }
                    transaction.commit()
                }
            })
        } catch (e: Exception) {
            AndroidUtils.showProblemToast(mainActivity)
            println(e)
        }

    }

    private fun setLanguageDataScreen() {

        // The target height is the description frame's height plus 128dp. For example, a 400px
        // frame on a density-2 screen gives 400 + 256 = 656px, animated over 300 ms.
        val height = view!!.findViewById<FrameLayout>(R.id.description_data).height + AndroidUtils.dpToPx(mainActivity,128f).toInt()
        setYBehavior(height, 300)

        showFreeLessonsNotification()
    }

    private fun setLevelDataScreen() {

        // The level screen uses 133dp of padding instead of 128dp.
        val height =
            view!!.findViewById<FrameLayout>(R.id.description_data).height + AndroidUtils.dpToPx(mainActivity,133f).toInt()
        setYBehavior(height, 300)

        showFreeLessonsNotification()
    }

    /**
     * The flag is saved only when the delayed runnable runs, 750 ms later, so the notice appears
     * at most once per preferences store.
     */
    private fun showFreeLessonsNotification() {
        if (!PreferencesUtils.getBoolean(PreferencesUtils.FREE_LEVELS_DIALOG_SHOWN)) {
            Handler(Looper.getMainLooper()).postDelayed({
                PreferencesUtils.saveBoolean(PreferencesUtils.FREE_LEVELS_DIALOG_SHOWN, true)
                val dialog =
                    ModalFragment(
                        FreeLessonsNotification(mainActivity)
                    )
                dialog.show(mainActivity.supportFragmentManager, FreeLessonsNotification.TAG)
            }, 750)
        }
    }

    fun setYBehavior(y: Int, duration: Long) {
        behaviorHolder.setY(y, duration)
    }

    private fun collapseBehavior() {
        behaviorHolder.collapse()
    }

    /**
     * Runs on the main thread because it moves views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnimationEvent(event: DescriptionScreenHolder.AnimationEvent) {
        when (event.type) {
            ScreenType.LANGUAGE -> setLanguageDataScreen()
            ScreenType.LEVEL -> setLevelDataScreen()
        }
    }

    /**
     * Every screen change resets the sheet to the language screen, whatever the event contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenChangeEvent(event: MainActivity.ScreenChange) {
        screenHolder.setData(
            ScreenData(ScreenType.LANGUAGE, language)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLayoutEvent(event: MainActivity.CloseLayout) {
        collapseBehavior()
    }

    fun isOpenLayout(): Boolean {
        return behaviorHolder.isOpen
    }
}
