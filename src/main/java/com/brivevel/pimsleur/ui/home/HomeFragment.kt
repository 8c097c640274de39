/*
 * Home screen that lists saved languages. Once the view exists, content is pushed down and hidden,
 * the info button is wired, and GetLanguages runs on the thread pool with the language DAO. The
 * list is built only when a Database.SavedLanguagesUpdatedEvent arrives over EventBus, which is
 * registered from onStart to onStop. That event builds the recycler and toolbar behavior and then
 * slides content into view. On a later onStart the list returns to the top and the toolbar is
 * reset.
 */
package com.brivevel.pimsleur.ui.home

import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ThisApp
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.room.languages.GetLanguages
import com.brivevel.pimsleur.ui.languages.LanguageAdapter
import com.brivevel.pimsleur.ui.views.ScrollToolbarBehavior
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList

class HomeFragment : Fragment() {

    lateinit var mainActivity: MainActivity
    /**
     * Set only in setRecyclerView, so onStart checks isInitialized before using it.
     */
    lateinit var behavior: ScrollToolbarBehavior

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = context as MainActivity

        prepareReveal()
        setClicks()

        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of on AsyncTask's default
        // serial queue.
        GetLanguages().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                ThisApp.instance.languagesDatabase.languageDao)
    }

    private fun setRecyclerView(languages: ArrayList<Language>) {
        // Each event replaces the adapter and layout manager. A grid with span 1 lays items out as
        // a single column.
        recycler_view.adapter = LanguageAdapter(mainActivity, languages)
        recycler_view.layoutManager = GridLayoutManager(mainActivity, 1)

        behavior = ScrollToolbarBehavior(mainActivity, home_menu, title_home)

        // The last list's listener goes, so each scroll moves the toolbar once.
        recycler_view.clearOnScrollListeners()
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only the vertical delta is passed on; positive dy means the content moved up.
                behavior.processScroll(dy)
            }
        })
    }

    private fun setClicks() {
        info_btn.setOnClickListener {
            // Uses the same screenIndex -1 guard as the add button. context!! throws if the
            // fragment is detached.
            if (mainActivity.screenIndex == -1) {
                ModalFragment(InfoView(context!!)).show(mainActivity.supportFragmentManager, "InfoFragment")
            }
        }
    }

    private fun prepareReveal() {
        // For example, on a 1920 px screen content starts at y 640, fully transparent, until
        // reveal animates it back.
        content.y = AndroidUtils.getScreenHeight(context as MainActivity).toFloat()/3
        content.alpha = 0f
    }

    private fun reveal() {
        // Queued on the view's message loop, so it runs after the current pass; it slides to y 0
        // and fades in over 300 ms.
        content.post {
            content.animate().y(0f).alpha(1f).setDuration(300)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSavedLanguagesUpdatedEvent(event: Database.SavedLanguagesUpdatedEvent) {
        // Needs the main thread because it replaces views.
        setRecyclerView(Database.instance.savedLanguages)
        reveal()
    }

    override fun onStart() {
        super.onStart()
        // The fragment only gets events while started; anything posted while it is stopped is not
        // delivered here.
        EventBus.getDefault().register(this)

        // Resetting scroll and toolbar together keeps them in step when the fragment comes back.
        if (::behavior.isInitialized) {
            recycler_view.scrollToPosition(0)
            behavior.setDefault()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

}
