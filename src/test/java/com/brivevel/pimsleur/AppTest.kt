package com.brivevel.pimsleur

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.brivevel.pimsleur.granted_permissions_handlers.StorageHandler
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.room.languages.LanguageModel
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Base of the app's tests: launches MainActivity as the host does, runs the main looper and the
 * background pool as the phone would, and drops the singletons' state that the next test's
 * ThisApp.onCreate builds again.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /** The host's handle on the last launched activity, which a recreation replaces. */
    lateinit var controller: ActivityController<MainActivity>

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return controller.get()
    }

    /** Saves languages in Room as the languages screen does, with the flags of a past choice. */
    fun saveLanguages(vararg indices: Int) {
        thread { indices.forEach { ThisApp.instance.languagesDatabase.languageDao.insert(LanguageModel(it, 0, 0)) } }.join()
        PreferencesUtils.saveBoolean(PreferencesUtils.HAS_ENTERED, true)
        PreferencesUtils.saveBoolean(PreferencesUtils.LANGUAGES_CHOSEN, true)
    }

    private val pending = AtomicInteger()
    private val background = Executors.newCachedThreadPool()

    /** AsyncTasks run on threads whose work settle() can wait for. */
    @Before
    fun trackBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor { task ->
            pending.incrementAndGet()
            background.execute { try { task.run() } finally { pending.decrementAndGet() } }
        }
    }

    /** Home with a language (Portuguese unless told) saved at level [current]; a tap on its card's [item]. */
    fun openFromHome(item: Int, current: Int = 0, language: Int = 4): MainActivity {
        thread { ThisApp.instance.languagesDatabase.languageDao.insert(LanguageModel(language, current, 0)) }.join()
        saveLanguages()
        val activity = launch()
        val card = activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        card.findViewById<View>(item).performClick()
        settle(2000)
        return activity
    }

    /** A language's level screen (its card's continue item) with the free-lessons notice closed. */
    fun levelScreen(current: Int = 0, language: Int = 4): MainActivity =
        openFromHome(R.id.item_1, current, language).also { closeFreeLessons(it) }

    fun closeFreeLessons(activity: MainActivity) {
        activity.supportFragmentManager.findFragmentByTag("FreeLessonsNotification")!!.view!!.findViewById<View>(R.id.ok_btn).performClick()
        settle()
    }

    /** The list in the language screen's bottom sheet: levels, or a level's lessons. */
    fun sheetList(activity: MainActivity): RecyclerView =
        activity.findViewById<View>(R.id.recyclerLayout).findViewById(R.id.recycler_view)

    /** Hands the services that the app started to PlayerService, as the system would. */
    fun runServices() {
        val app = ThisApp.instance
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            Robolectric.buildIntentService(PlayerService::class.java, intent).create().handleIntent()
        }
        settle(0)
    }

    /** Hands a broadcast to the activity's registered PlayerReceiver as the phone does, with RESULT_OK. */
    fun deliver(activity: MainActivity, intent: Intent, resultCode: Int = Activity.RESULT_OK) {
        activity.playerReceiver.pendingResult = BroadcastReceiver.PendingResult(resultCode, null, null, 1, true, false, null, 0, 0)
        activity.playerReceiver.onReceive(activity, intent)
        settle(0)
    }

    /** Delivers what PlayerService broadcast so far, those that pass [only]. */
    fun deliverBroadcasts(activity: MainActivity, only: (Intent) -> Boolean = { true }) {
        val sent = shadowOf(ThisApp.instance).broadcastIntents
        val copy = synchronized(sent) { sent.toList().also { sent.clear() } }
        copy.filter(only).forEach { deliver(activity, it) }
    }

    /** Lets background tasks finish and the main looper run what is due within ms. */
    fun settle(ms: Long = 1000) {
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        var waited = -50L
        while (waited < ms) {
            while (pending.get() > 0 || pool.activeCount > 0 || pool.queue.isNotEmpty()) Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (waited < 0) 0 else 50))
            waited += 50
        }
    }

    /** The texts of the TextViews under root that show on screen, in tree order. */
    fun texts(root: View): List<String> {
        if (!root.isShown || !root.getGlobalVisibleRect(Rect())) return emptyList()
        if (root is TextView) return listOf(root.text.toString())
        if (root !is ViewGroup) return emptyList()
        return (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    }

    fun screenTexts(activity: MainActivity): List<String> =
        activity.supportFragmentManager.fragments.filterIsInstance<android.support.v4.app.DialogFragment>()
            .mapNotNull { it.dialog?.window?.decorView }.flatMap { texts(it) } + texts(activity.window.decorView)

    @After
    fun resetSingletons() {
        EventBus.getDefault().unregister(Database.instance)
        Database.instance.languages.clear()
        Database.instance.savedLanguages.clear()
        BillingClient.OWNED.clear()
        @Suppress("UNCHECKED_CAST")
        (Billing::class.java.getDeclaredField("bought").apply { isAccessible = true }.get(Billing.instance) as Array<Array<Boolean>>)
            .forEach { it.fill(false) }
        (StorageHandler::class.java.getDeclaredField("lessonsToDownload").apply { isAccessible = true }
            .get(StorageHandler.instance) as ArrayList<*>).clear()
        BillingClient.purchaseAnswer = BillingClient.BillingResponse.USER_CANCELED
        PlayerService.currentAudioUrl = ""
        PlayerService.lessonId = ""
    }
}
