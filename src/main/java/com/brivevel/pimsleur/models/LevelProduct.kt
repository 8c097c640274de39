/*
 * Purchasable level for one language. skuDetails comes from Play Billing and is null when no store
 * details are attached.
 */
package com.brivevel.pimsleur.models

import android.graphics.drawable.Drawable
import com.android.billingclient.api.SkuDetails
import com.brivevel.pimsleur.ui.Bg

class LevelProduct(val languageIndex: Int,
                   val levelIndex: Int,
                   val languageIcon: Drawable,
                   val bg: Bg, val languageTitle: String,
                   val levelTitle: String,
                   val skuDetails: SkuDetails?)
