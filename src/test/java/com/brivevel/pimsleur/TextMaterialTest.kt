/*
 * These tests cover the text-material screen opened from the player's text button. The openPlayer
 * helper taps the first lesson of the level shown and returns that button. The textMaterial helper
 * finds the fragment in text_material_frame, or gives null. One test opens the text for the first
 * lesson, checks the black status bar, the mini player's replay and back; another expects Dutch
 * level 2 to load a PDF asset. A level whose lesson has no material hides the button.
 */
package com.brivevel.pimsleur

import android.view.View
import android.widget.TextView
import com.brivevel.pimsleur.services.PlayerService
import com.brivevel.pimsleur.ui.views.player.TextMaterialView
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J12: the player's text button opens the lesson's text material, or its PDF for Dutch level 2. */
class TextMaterialTest : AppTest() {

    /** The player open on the first lesson of the level shown. */
    private fun openPlayer(activity: MainActivity): View {
        sheetList(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        return activity.playerView!!.findViewById(R.id.txt_material_btn)
    }

    private fun textMaterial(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.text_material_frame) as TextMaterialView?

    @Test
    fun theTextOpensOverThePlayerAndBackClosesIt() {
        val activity = levelScreen()
        val button = openPlayer(activity)
        assertEquals(View.VISIBLE, button.visibility)
        // The lesson's status bar colour is kept so the test can check that back restores it after
        // the text screen turns it black.
        val lessonColour = activity.window.statusBarColor
        button.performClick()
        settle()
        val view = textMaterial(activity)!!.view!!
        assertTrue(activity.isOpenTextMaterial)
        assertEquals(activity.getColor(R.color.colorBlack), activity.window.statusBarColor)
        assertTrue(view.findViewById<TextView>(R.id.text).text.startsWith("Lesson 1: Greetings"))
        assertEquals(View.GONE, view.findViewById<View>(R.id.pdf_view).visibility)
        assertTrue(texts(view.findViewById(R.id.mini_player)).containsAll(listOf("Lesson 1", "Beginner")))

        // Clearing earlier starts makes the next started service the replay from the mini player.
        shadowOf(activity.application).clearStartedServices()
        view.findViewById<View>(R.id.mini_player).findViewById<View>(R.id.replay).performClick()
        assertEquals(PlayerService.ACTION_REPLAY, shadowOf(activity.application).nextStartedService.action)

        activity.onBackPressed()
        settle()
        assertNull(textMaterial(activity))
        assertFalse(activity.isOpenTextMaterial)
        assertEquals(lessonColour, activity.window.statusBarColor)
        assertTrue(activity.isOpenPlayerView)
    }

    @Test
    fun dutchLevelTwoShowsTheLessonsPdf() {
        // Level index 1 of language 8 is Dutch level 2. Its material is the asset
        // "PDF/Dutch1.pdf", and its first four bytes are the "%PDF" header every PDF file starts
        // with.
        val activity = levelScreen(current = 1, language = 8)
        openPlayer(activity).performClick()
        settle()
        val view = textMaterial(activity)!!.view!!
        val pdf = view.findViewById<PDFView>(R.id.pdf_view)
        assertEquals(View.VISIBLE, pdf.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.scroll_view).visibility)
        assertEquals("PDF/Dutch1.pdf", pdf.assetName)
        assertEquals("%PDF", String(pdf.document.copyOf(4)))
    }

    @Test
    fun aLessonWithoutMaterialHidesTheButton() {
        // Level index 1 of the default language has no material for its first lesson, so the
        // button is gone.
        val activity = levelScreen(current = 1)
        assertEquals(View.GONE, openPlayer(activity).visibility)
    }
}
