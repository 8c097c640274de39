/*
 * Launches MainActivity from different saved states and checks which screen opens, what home
 * lists, and what the info modal's buttons start. saveLanguages writes the Room rows and the entry
 * flags before launch, because the first screen is chosen from them when the activity starts.
 * Intents the activity starts are read back through Robolectric's shadows, so no other app is
 * opened.
 */
package com.brivevel.pimsleur

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brivevel.pimsleur.ui.home.AddLanguageButton
import com.brivevel.pimsleur.ui.home.HomeFragment
import com.brivevel.pimsleur.ui.languages.choose_languages.LanguagesFragment
import com.brivevel.pimsleur.ui.onboarding.OnBoardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J3 and J4: home with the saved languages, and the info modal. */
class HomeTest : AppTest() {

    /**
     * Opens home with one saved language, taps the info button and lets the InfoFragment dialog
     * appear.
     */
    private fun openInfo(): MainActivity {
        saveLanguages(2)
        val activity = launch()
        activity.findViewById<View>(R.id.info_btn).performClick()
        settle()
        return activity
    }

    @Test
    fun homeListsSavedLanguagesThenTheAddCard() {
        saveLanguages(2, 5)
        val activity = launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is HomeFragment)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Two saved languages plus the trailing add card make three items.
        assertEquals(3, list.adapter!!.itemCount)
        val texts = screenTexts(activity)
        assertTrue(texts.containsAll(listOf("My languages", "German", "Progress 0%")))
        // The add card is scrolled into view first, because findViewHolderForAdapterPosition
        // returns null for rows not laid out.
        list.scrollToPosition(2)
        settle()
        (list.findViewHolderForAdapterPosition(2)!!.itemView as AddLanguageButton).findViewById<View>(R.id.card_content).performClick()
        settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is LanguagesFragment)
    }

    @Test
    fun launchChoosesOnboardingLanguagesOrHome() {
        // Each launch builds a new activity. With no flags onboarding opens, with HAS_ENTERED
        // alone the language chooser opens, and once languages are saved home opens.
        assertTrue(launch().supportFragmentManager.findFragmentById(R.id.main_content) is OnBoardingFragment)
        PreferencesUtils.saveBoolean(PreferencesUtils.HAS_ENTERED, true)
        assertTrue(launch().supportFragmentManager.findFragmentById(R.id.main_content) is LanguagesFragment)
        saveLanguages(7)
        val home = launch()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.main_content) is HomeFragment)
        // savedLanguages is filled from Room at launch and holds only the one language saved.
        assertEquals(listOf("Arabic"), Database.instance.savedLanguages.map { it.title })
    }

    @Test
    fun infoAddLanguageClosesTheModalThenOpensLanguages() {
        val activity = openInfo()
        assertTrue(screenTexts(activity).containsAll(listOf("Add language", "Contact us", "Share link", "Rate the app")))
        val dialog = activity.supportFragmentManager.findFragmentByTag("InfoFragment")!!
        dialog.view!!.findViewById<View>(R.id.add_btn).performClick()
        settle()
        // The modal is removed, and then LanguagesFragment takes home's place.
        assertNull(activity.supportFragmentManager.findFragmentByTag("InfoFragment"))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is LanguagesFragment)
    }

    @Test
    fun infoContactAndShareStartChoosers() {
        val activity = openInfo()
        val dialog = activity.supportFragmentManager.findFragmentByTag("InfoFragment")!!.view!!
        dialog.findViewById<View>(R.id.contact_btn).performClick()
        // Contact and share are wrapped in chooser intents, so the real intent is read from the
        // chooser's EXTRA_INTENT.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals("support@mail.example", mail.data!!.schemeSpecificPart)
        assertEquals("Issue", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        dialog.findViewById<View>(R.id.share_link_btn).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.brivevel.pimsleur", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateOpensTheMarketOrElseTheWebPage() {
        val activity = openInfo()
        val rate = activity.supportFragmentManager.findFragmentByTag("InfoFragment")!!.view!!.findViewById<View>(R.id.rate_btn)
        rate.performClick()
        // Without the activity check, the market link starts directly.
        assertEquals("market://details?id=com.brivevel.pimsleur", shadowOf(activity).nextStartedActivity.data.toString())

        // No store app: only a browser takes the web link.
        val web = Uri.parse("http://play.google.com/store/apps/details?id=com.brivevel.pimsleur")
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web), browser)
        // checkActivities makes startActivity fail for intents nothing resolves. The market intent
        // is refused, and the app falls back to the web link, which the registered browser
        // handles.
        shadowOf(activity.application).checkActivities(true)
        rate.performClick()
        assertEquals(web, shadowOf(activity).nextStartedActivity.data)
    }
}
