/*
 * Binds a list of LevelProduct items into horizontal cards, showing each card's background,
 * titles, bought state and price. It subscribes to purchase events and rebinds every item when one
 * arrives. BillingView registers and unregisters it on EventBus.
 */
package com.brivevel.pimsleur.ui.billing

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brivevel.pimsleur.AndroidUtils
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.LevelProduct
import com.brivevel.pimsleur.services.Billing
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LevelProductsAdapter(private val context: Context, private val products: ArrayList<LevelProduct>) : RecyclerView.Adapter<LevelProductHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): LevelProductHolder {
        return LevelProductHolder(LayoutInflater.from(context).inflate(R.layout.level_product_item, viewGroup, false))
    }

    override fun onBindViewHolder(holder: LevelProductHolder, i: Int) {
        val product = products[i]
        // The margin is set on every bind, because a recycled holder may still carry the last
        // item's margin.
        initMargins(holder, i)

        holder.content.background = product.bg.make50()
        holder.icon.setImageDrawable(product.languageIcon)
        holder.levelTitle.text = product.levelTitle
        // The trailing dash separates the language name from the level title.
        holder.languageTitle.text = product.languageTitle + " —"

        if(Billing.instance.isBought(product.languageIndex, product.levelIndex))
            // The context must be a MainActivity, otherwise this cast throws.
            holder.setBoughtStyle(context as MainActivity)
        else
            holder.setDefaultStyle()

        // Price and purchase handling are applied only when Billing returned details for this
        // item's SKU.
        if(product.skuDetails != null) {
            holder.priceTitle.text = product.skuDetails.price
            PurchaseAdapter(holder.itemView, product.skuDetails, context as MainActivity)
        }
    }

    private fun initMargins(holder: LevelProductHolder, i: Int) {
        // For example, with 4 products only position 3 gets 25 dp converted to pixels, and the
        // others get 0.
        val rightMargin = if (i == products.size - 1) AndroidUtils.dpToPx(context, 25f).toInt() else 0
        (holder.body.layoutParams as RecyclerView.LayoutParams).marginEnd = rightMargin
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPurchasesUpdatedEvent(event: Billing.PurchasesUpdated) {
        // A full rebind re-evaluates isBought for every item, so newly bought levels switch to the
        // bought look.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
