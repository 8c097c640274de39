/*
 * A card for buying a whole language. setData fills the card from a Language and sets the price
 * and purchase handling when Billing has details for that SKU. While the card is attached to a
 * window, it listens for purchase events and switches to a bought look once the language is owned.
 */
package com.brivevel.pimsleur.ui.billing

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.ui.text_views.GilroyMedium
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LanguageProduct(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Stored so the event handler, which receives no language, can check ownership.
     */
    private var languageIndex = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.language_product_item, this, true)
    }

    fun setData(language: Language) {
        this.languageIndex = language.index
        findViewById<RelativeLayout>(R.id.content).background = language.bg.make50()
        findViewById<ImageView>(R.id.product_icon).setImageDrawable(language.icon)
        findViewById<GilroyMedium>(R.id.language_title).text = language.title
        findViewById<GilroyMedium>(R.id.product_description).text = "Pimsleur’s course including all ${language.title} levels"
        // The sale badge gets a fixed value of 30 and the language's second gradient color.
        findViewById<SaleView>(R.id.sale_view).setSale(30, language.bg.color2)

        // The whole-language SKU id is just the language index, for example "4". If there are no
        // details, the price and purchase handler stay unset.
        val product = Billing.instance.getSkuDetails(language.index.toString()) ?: return

        findViewById<GilroyMedium>(R.id.price_title).text = product.price
        PurchaseAdapter(findViewById<RelativeLayout>(R.id.content), product, context as MainActivity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchasesUpdatedEvent(event: Billing.PurchasesUpdated) {
            // This only turns the bought look on. Nothing here turns it off again.
            if (Billing.instance.isLanguageBought(this.languageIndex)) {
                findViewById<ImageView>(R.id.transparent_bg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.bought_ic).setImageDrawable(Database.instance.getAssetsIcon("ic_chosen.png", context as MainActivity))
                // The check icon scales to full size over 150 ms.
                findViewById<ImageView>(R.id.bought_ic).animate().scaleY(1f).scaleX(1f).duration = 150L
            }
    }

    override fun onAttachedToWindow() {
        // Events reach this card only between attach and detach, which is when the registration is
        // active.
        EventBus.getDefault().register(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
}
