/*
 * Shows the language picker: it adjusts the header for a first visit, fills a one-column list with
 * Database.instance.languages and slides the content into place. Continue goes home only when at
 * least one language is saved; otherwise it opens a ChooseLanguageNotification modal. Scroll
 * deltas from the list drive a ScrollToolbarBehavior and a HeadlineAdapter, and onStart resets the
 * scroll and toolbar when the fragment comes back.
 */
package com.brivevel.pimsleur.ui.languages.choose_languages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.PreferencesUtils
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.ui.BackButton
import com.brivevel.pimsleur.ui.text_views.GilroySemiBold
import com.brivevel.pimsleur.ui.views.ScrollToolbarBehavior
import com.brivevel.pimsleur.ui.views.headline.HeadlineAdapter
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.in_app_notification.ChooseLanguageNotification

import java.util.ArrayList

class LanguagesFragment : Fragment(){

    lateinit var mainActivity : MainActivity
    /**
     * Assigned in setRecyclerView; onStart checks isInitialized before touching it.
     */
    lateinit var behavior : ScrollToolbarBehavior

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_languages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity

        val hasEntered = PreferencesUtils.getBoolean(PreferencesUtils.HAS_ENTERED)
        if (!hasEntered){
            PreferencesUtils.saveBoolean(PreferencesUtils.HAS_ENTERED, true)
        }

        // Read once per view; while false, the back button is hidden and the title gets a 20 dp
        // start margin.
        val languagesChosen = PreferencesUtils.getBoolean(PreferencesUtils.LANGUAGES_CHOSEN)
        if (!languagesChosen){
            view.findViewById<BackButton>(R.id.back_btn).visibility = View.GONE
            val params = view.findViewById<GilroySemiBold>(R.id.title_languages)
                    .layoutParams as RelativeLayout.LayoutParams
            params.marginStart = AndroidUtils.dpToPx(mainActivity, 20f).toInt()
            view.findViewById<GilroySemiBold>(R.id.title_languages)
                    .layoutParams = params

        }

        val database = Database.instance
        val languages = database.languages

        // Must run before reveal so the content starts a third of the screen height down and fully
        // transparent.
        prepareReveal()


        view.findViewById<FrameLayout>(R.id.continue_btn)
                .setOnClickListener {
                    if (database.savedLanguages.size > 0){

                        // The flag is stored only on a successful continue, so leaving without a
                        // saved language keeps the first-visit header next time.
                        if (!languagesChosen){
                            PreferencesUtils.saveBoolean(PreferencesUtils.LANGUAGES_CHOSEN, true)
                        }


                        mainActivity.setHomeFragment()
                    } else {
                        ModalFragment(ChooseLanguageNotification(mainActivity))
                                .show(mainActivity.supportFragmentManager, ChooseLanguageNotification.TAG)
                    }
                }

        setRecyclerView(languages)

        reveal()
    }

    /**
     * Uses view!!, so it may only run while the fragment has a view. A screen height of 1920 gives
     * a start y of 640.
     */
    private fun prepareReveal(){
        view!!.findViewById<RelativeLayout>(R.id.content).y =
                AndroidUtils.getScreenHeight(mainActivity).toFloat() / 3f
        view!!.findViewById<RelativeLayout>(R.id.content).alpha = 0f
    }

    private fun reveal(){
        // Posting defers the 300 ms slide to y 0 and alpha 1 until the view has been laid out.
        view!!.findViewById<RelativeLayout>(R.id.content).post {
            view!!.findViewById<RelativeLayout>(R.id.content).animate()
                    .y(0f)
                    .alpha(1f)
                    .setDuration(300)
        }
    }


    /**
     * The one-column GridLayoutManager matters because ChooseLanguageAdapter casts layout params
     * to GridLayoutManager.LayoutParams.
     */
    private fun setRecyclerView(languages: ArrayList<Language>){
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = ChooseLanguageAdapter(mainActivity, languages)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 1)

        behavior = ScrollToolbarBehavior(mainActivity, view!!.findViewById(R.id.languages_toolabr), view!!.findViewById<GilroySemiBold>(R.id.title_languages))
        val headlineAdapter = HeadlineAdapter(view!!.findViewById<GilroySemiBold>(R.id.description))
        // Each vertical delta dy goes first to the toolbar behavior, then to the description
        // headline.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                behavior.processScroll(dy)
                headlineAdapter.onScrolled(dy)
            }
        })
    }

    /**
     * On every restart with the list already built, it jumps back to the first item and the
     * toolbar returns to its default state, keeping header and list in step.
     */
    override fun onStart() {
        if (this::behavior.isInitialized) {
            view!!.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            behavior.setDefault()
        }
        super.onStart()
    }
}
