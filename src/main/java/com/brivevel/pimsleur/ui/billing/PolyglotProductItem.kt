/*
 * Shows a purchasable bundle card. While inflating, it draws an 85 percent sale badge. If Billing
 * has SKU details for "all", it shows that price and makes the content area start a purchase on
 * tap. While attached to a window it listens on EventBus for purchase updates, and once Billing
 * reports everything bought it shows a translucent overlay and grows a chosen icon into view.
 */
package com.brivevel.pimsleur.ui.billing

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.services.Billing

import kotlinx.android.synthetic.main.polyglot_product.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PolyglotProductItem(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.polyglot_product, this, true)
        sale_view.setSale(85, ContextCompat.getColor(context, R.color.colorSaleRed))

        // When getSkuDetails returns null, the price text and click handler stay unset, and
        // nothing in this class fills them in later.
        Billing.instance.getSkuDetails("all")?.also { skuDetails ->
            price_title.text = skuDetails.price
            // The adapter is not kept; it lives on through the click listener it sets on content.
            // The cast means this view only works inside MainActivity.
            PurchaseAdapter(content, skuDetails, context as MainActivity)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchasesUpdatedEvent(event: Billing.PurchasesUpdated) {
        // The event's fields are ignored; ownership is re-read from Billing each time.
        if (Billing.instance.isAllBought()) {
            transparent_bg.visibility = View.VISIBLE
            bought_ic.setImageDrawable(Database.instance.getAssetsIcon("ic_chosen.png", context as MainActivity))
            // Scale animates to full size over 150 ms.
            bought_ic.animate().scaleY(1f).scaleX(1f).setDuration(150)
        }
    }

    override fun onAttachedToWindow() {
        EventBus.getDefault().register(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }
}
