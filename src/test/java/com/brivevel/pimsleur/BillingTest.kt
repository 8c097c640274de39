/*
 * Drives the paid-lesson flow through MainActivity. Each test opens a level screen, taps a lesson
 * row past the first, and checks what billing shows or records. Purchase outcomes are steered by
 * setting BillingClient.purchaseAnswer before a product tap. BillingClient.OWNED collects the SKU
 * ids bought, and Billing.instance reports them through isBought, isLanguageBought and
 * isAllBought. settle runs background work and the main looper between taps, and AppTest's
 * teardown clears these singletons so purchases do not carry over between tests.
 */
package com.brivevel.pimsleur

import android.Manifest
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.BillingClient
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.ui.WaitingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** J8: paid lessons go through billing; the stand-in store answers unpaid unless a test says otherwise. */
class BillingTest : AppTest() {

    private fun billingView(activity: MainActivity): View? =
        activity.supportFragmentManager.findFragmentByTag("BillingView")?.view

    /**
     * Clicks the row at index in the sheet's lesson list, then lets the billing query or the
     * player opening finish.
     */
    private fun tapLesson(activity: MainActivity, index: Int) {
        sheetList(activity).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle()
    }

    @Test
    fun aPaidLessonWaitsForBillingThenOffersTheProducts() {
        val activity = levelScreen()
        // Tapped here without tapLesson so the waiting dialog can be checked before settle lets
        // billing finish.
        sheetList(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Runs only one main-looper task, so the checks below see the state before billing
        // answers.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("WaitingFragment") is WaitingFragment)
        assertTrue(activity.isOpenWaiting)
        settle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("WaitingFragment"))
        assertFalse(activity.isOpenWaiting)
        assertNotNull(billingView(activity))
        assertTrue(screenTexts(activity).containsAll(listOf("Portuguese", "-30%", "Portuguese —", "Beginner", "-85%")))
        // An unpaid lesson opens no player.
        assertNull(activity.playerView)

        billingView(activity)!!.findViewById<View>(R.id.language_product).findViewById<View>(R.id.content).performClick()
        settle()
        // The teardown leaves purchaseAnswer at USER_CANCELED, so a product tap only shows the
        // response-code toast and records nothing.
        assertEquals("Response code == ${BillingClient.BillingResponse.USER_CANCELED}", ShadowToast.getTextOfLatestToast())
        assertFalse(Billing.instance.isLanguageBought(4))
    }

    @Test
    fun anOwnedLevelOpensThePlayerOrStartsTheDownload() {
        // Owning SKU 4.0 makes the first level of language 4 paid, so lesson taps in it skip
        // billing.
        BillingClient.OWNED.add("4.0")
        val activity = levelScreen()
        tapLesson(activity, 1)
        assertNull(billingView(activity))
        assertTrue(activity.isOpenPlayerView)
        // Row index 1 holds lesson 2, so row indices run one below lesson numbers.
        assertEquals("Lesson 2", activity.playerView!!.findViewById<android.widget.TextView>(R.id.lesson_title).text)

        activity.onBackPressed()
        settle()
        // Row 2 belongs to the same owned level, so its download button asks for storage
        // permission instead of opening billing.
        sheetList(activity).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.download_btn)
            .findViewById<View>(R.id.content).performClick()
        settle()
        assertNull(billingView(activity))
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun purchasesMarkLevelsLanguagesAndEverythingBought() {
        val activity = levelScreen()
        tapLesson(activity, 1)
        // Set after the billing view opens, so only the product taps that follow succeed.
        BillingClient.purchaseAnswer = BillingClient.BillingResponse.OK
        val view = billingView(activity)!!
        val level2 = view.findViewById<RecyclerView>(R.id.levels_recycler_view).findViewHolderForAdapterPosition(1)!!.itemView
        // Row 1 of the levels list is the second level, which records SKU 4.1 and isBought(4, 1)
        // while the first level stays unpaid.
        level2.performClick()
        settle()
        assertTrue(Billing.instance.isBought(4, 1))
        assertFalse(Billing.instance.isBought(4, 0))
        // transparent_bg becomes visible on a bought product and stays gone on one still for sale.
        assertEquals(View.VISIBLE, view.findViewById<RecyclerView>(R.id.levels_recycler_view)
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.transparent_bg).visibility)
        val language = view.findViewById<View>(R.id.language_product)
        assertEquals(View.GONE, language.findViewById<View>(R.id.transparent_bg).visibility)

        language.findViewById<View>(R.id.content).performClick()
        settle()
        assertTrue(Billing.instance.isLanguageBought(4))
        assertFalse(Billing.instance.isAllBought())
        assertEquals(View.VISIBLE, language.findViewById<View>(R.id.transparent_bg).visibility)

        // The all-languages product has no id of its own and is reached as child 2 of the levels
        // list's parent.
        val polyglot = (view.findViewById<View>(R.id.levels_recycler_view).parent as ViewGroup).getChildAt(2)
        assertEquals(View.GONE, polyglot.findViewById<View>(R.id.transparent_bg).visibility)
        polyglot.findViewById<View>(R.id.content).performClick()
        settle()
        assertTrue(Billing.instance.isAllBought())
        assertEquals(View.VISIBLE, polyglot.findViewById<View>(R.id.transparent_bg).visibility)
        // Each purchase adds its own SKU: language.level for a level, the bare language index for
        // a language, and all for everything.
        assertEquals(setOf("4.1", "4", "all"), BillingClient.OWNED)
    }

    @Test
    fun chineseLevelsUseTheirOwnSkuIds() {
        // Saving language 6 beside the default language gives home a second card.
        thread { ThisApp.instance.languagesDatabase.languageDao.insert(com.brivevel.pimsleur.room.languages.LanguageModel(6, 0, 0)) }.join()
        val activity = levelScreen()
        // Two back presses, each settled, lead back to home.
        activity.onBackPressed()
        settle()
        activity.onBackPressed()
        settle()
        val chinese = activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)!!.itemView
        chinese.findViewById<View>(R.id.item_1).performClick()
        settle(2000)
        tapLesson(activity, 1)
        BillingClient.purchaseAnswer = BillingClient.BillingResponse.OK
        val levels = billingView(activity)!!.findViewById<RecyclerView>(R.id.levels_recycler_view)
        // Both levels are tapped before a single settle, so the two purchases are answered
        // together.
        levels.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        levels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()
        // These level SKUs use two-digit level numbers, unlike 4.1 in the other tests.
        assertEquals(setOf("6.00", "6.01"), BillingClient.OWNED)
        assertTrue(Billing.instance.isBought(6, 0) && Billing.instance.isBought(6, 1))
    }

    @Test
    fun eachFailedPurchaseShowsItsToast() {
        val activity = levelScreen()
        tapLesson(activity, 1)
        val product = billingView(activity)!!.findViewById<View>(R.id.language_product).findViewById<View>(R.id.content)
        // Each failing response is paired with the toast text the app shows for it.
        val answers = mapOf(
            BillingClient.BillingResponse.ITEM_ALREADY_OWNED to "You have already bought this product",
            BillingClient.BillingResponse.BILLING_UNAVAILABLE to "Please update Google Play App",
            BillingClient.BillingResponse.ERROR to "Response code == 6")
        answers.forEach { (code, message) ->
            BillingClient.purchaseAnswer = code
            product.performClick()
            settle()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // None of the failed answers may leave a SKU owned.
        assertTrue(BillingClient.OWNED.isEmpty())
    }
}
