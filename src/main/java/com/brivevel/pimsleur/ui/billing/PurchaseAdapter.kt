/*
 * Ties a view's click to the Play Billing purchase flow for one SkuDetails, hosted by the given
 * activity. Each tap builds fresh params and launches the flow again; the purchase result is not
 * handled here.
 */
package com.brivevel.pimsleur.ui.billing

import android.view.View

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.services.Billing

class PurchaseAdapter(view: View, skuDetails: SkuDetails, mainActivity: MainActivity) {
    private val billing: Billing = Billing.instance

    init {
        view.setOnClickListener {
                val params =  BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                billing.billingClient.launchBillingFlow(mainActivity, params)
        }
    }
}
