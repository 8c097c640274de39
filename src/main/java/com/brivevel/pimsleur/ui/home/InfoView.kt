/*
 * Builds a modal info panel from the fragment_info layout and gives it four rows: one to add a
 * language, one to email developers, one to share the app's store link and one to rate the app.
 * Construction inflates the layout, then sets the row icons, which are loaded as assets through
 * Database.instance, then attaches the click handlers. Every handler except the mail one casts the
 * view's context to MainActivity, so this view must be created with that activity as its context.
 */
package com.brivevel.pimsleur.ui.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragmentContentView

class InfoView (context: Context) : ModalFragmentContentView(context){

    /**
     * Inflation attaches the layout to this view and must come first, because initIcons and
     * initClicks look up their child views with findViewById and would find nothing before it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_info, this, true)
        initIcons()
        initClicks()
    }

    private fun initIcons(){
        val database = Database.instance

        // Icons come from asset files by name through Database.instance, not from drawable
        // resources, so each ImageView is filled at runtime.
        val starIcon = database.getAssetsIcon("ic_star.png", context)
        val mailIcon = database.getAssetsIcon("ic_mail.png", context)
        val plusIcon = database.getAssetsIcon("ic_plus_minus.png", context)

        val starImageView = findViewById<ImageView>(R.id.ic_star)
        val mailImageView = findViewById<ImageView>(R.id.ic_mail)
        val plusImageView = findViewById<ImageView>(R.id.ic_plus)

        starImageView.setImageDrawable(starIcon)
        mailImageView.setImageDrawable(mailIcon)
        plusImageView.setImageDrawable(plusIcon)
    }

    private fun initClicks(){
        findViewById<RelativeLayout>(R.id.add_btn).setOnClickListener {
            openLanguages()
        }
        findViewById<RelativeLayout>(R.id.contact_btn).setOnClickListener {
            openMail()
        }
        findViewById<RelativeLayout>(R.id.share_link_btn).setOnClickListener {
            shareLink()
        }
        findViewById<RelativeLayout>(R.id.rate_btn).setOnClickListener {
            rateTheApp()
        }
    }

    /**
     * Dismisses the modal first and switches to the languages fragment only after 320 ms, so the
     * fragment change starts after the dismissal has begun.
     */
    private fun openLanguages(){
        // The cast throws ClassCastException if the context is not a MainActivity.
        val activity = context as MainActivity
        dismissModalFragment()
        Handler(Looper.getMainLooper()).postDelayed({
            activity.setLanguagesFragment()
        }, 320L)
    }

    /**
     * Tries the store app through the market scheme first, and falls back to the web store page
     * when no installed app handles that URI.
     */
    private fun rateTheApp() {
        val activity = context as MainActivity
        val uri = Uri.parse("market://details?id=" + activity.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)

        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            activity.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }

    private fun shareLink() {
        val activity = context as MainActivity
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The link is built from the running package name, so it always points to this app's own
        // listing.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.packageName)
        sendIntent.type = "text/plain"
        // A chooser is shown on every share, and its null title leaves the default title.
        activity.startActivity(Intent.createChooser(sendIntent, null))
    }

    private fun openMail(){
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email, and the
        // subject line is prefilled.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@mail.example", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Issue")
        context.startActivity(Intent.createChooser(intent, "Write to developers"))
    }
}
