/*
 * These tests cover the first-run onboarding pager and the language list that follows it. The next
 * helper taps Next and then pumps the pager's scroll, so each page change finishes before the
 * assertions run. The savedRows helper reads every LanguageModel row on a joined thread. Three
 * Next taps leave onboarding for LanguagesFragment and set HAS_ENTERED. With HAS_ENTERED already
 * set, the app opens on the language list, where taps toggle a saved row and Continue needs at
 * least one.
 */
package com.brivevel.pimsleur

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brivevel.pimsleur.room.languages.LanguageModel
import com.brivevel.pimsleur.ui.BackButton
import com.brivevel.pimsleur.ui.home.HomeFragment
import com.brivevel.pimsleur.ui.languages.choose_languages.LanguagesFragment
import com.brivevel.pimsleur.ui.onboarding.OnBoardingItemFragment
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.concurrent.thread

/** J1 and J2: onboarding pages, then choosing languages. */
class OnboardingAndLanguagesTest : AppTest() {

    private fun savedRows(): List<LanguageModel> {
        var rows: List<LanguageModel> = emptyList()
        thread { rows = ThisApp.instance.languagesDatabase.languageDao.all }.join()
        return rows
    }

    /** Next, then the pager's smooth scroll frame by frame, as the phone's drawing would run it. */
    private fun next(activity: MainActivity) {
        activity.findViewById<View>(R.id.next_btn).performClick()
        // Forty rounds of computeScroll with settle(20) each give the smooth scroll enough frames
        // to reach the next page.
        repeat(40) {
            activity.findViewById<ViewPager>(R.id.view_pager)?.computeScroll()
            settle(20)
        }
    }

    @Test
    fun nextWalksThePagesThenOpensLanguages() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        next(activity)
        // One Next moves from page 0 to page 1.
        assertEquals(1, pager.currentItem)
        assertTrue(screenTexts(activity).contains("Rapid Achievement"))
        next(activity)
        assertTrue(screenTexts(activity).contains("Idle Time"))
        // The third Next, on the last page, swaps onboarding out for LanguagesFragment and leaves
        // no OnBoardingItemFragment behind.
        next(activity)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is LanguagesFragment)
        assertTrue(activity.supportFragmentManager.fragments.none { it is OnBoardingItemFragment })
        assertTrue(PreferencesUtils.getBoolean(PreferencesUtils.HAS_ENTERED))
    }

    @Test
    fun tapsToggleALanguageAndContinueNeedsOne() {
        // Setting HAS_ENTERED before launch makes the app open straight on the language list
        // instead of onboarding.
        PreferencesUtils.saveBoolean(PreferencesUtils.HAS_ENTERED, true)
        val activity = launch()
        // The back button stays hidden on this list.
        assertEquals(View.GONE, activity.findViewById<BackButton>(R.id.back_btn).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(12, list.adapter!!.itemCount)
        assertTrue(screenTexts(activity).contains("Spanish"))

        // With nothing chosen, Continue only shows the ChooseLanguageNotification modal. The list
        // stays, and LANGUAGES_CHOSEN stays false until a language is picked.
        activity.findViewById<View>(R.id.continue_btn).performClick()
        settle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ChooseLanguageNotification") as ModalFragment?)
        assertTrue(screenTexts(activity).contains("Please choose languages you want to learn to continue"))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is LanguagesFragment)
        assertFalse(PreferencesUtils.getBoolean(PreferencesUtils.LANGUAGES_CHOSEN))
        activity.supportFragmentManager.findFragmentByTag("ChooseLanguageNotification")!!.view!!.findViewById<View>(R.id.ok_btn).performClick()
        settle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ChooseLanguageNotification"))

        // On this list, adapter position 1 saves the row with languageIndex 1. The done icon's
        // scaleX marks selection: 1 when chosen, 0 when not.
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        card.performClick()
        settle()
        assertEquals(1f, card.findViewById<View>(R.id.done_ic).scaleX)
        assertEquals(listOf(1), savedRows().map { it.languageIndex })
        // A second tap deletes the row and clears the in-memory saved state, so a tap toggles
        // selection.
        card.performClick()
        settle()
        assertEquals(0f, card.findViewById<View>(R.id.done_ic).scaleX)
        assertTrue(savedRows().isEmpty())
        assertFalse(Database.instance.isLanguageSaved(1))

        // Choosing again and then pressing Continue sets LANGUAGES_CHOSEN and opens HomeFragment.
        card.performClick()
        settle()
        activity.findViewById<View>(R.id.continue_btn).performClick()
        settle()
        assertTrue(PreferencesUtils.getBoolean(PreferencesUtils.LANGUAGES_CHOSEN))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_content) is HomeFragment)
    }
}
