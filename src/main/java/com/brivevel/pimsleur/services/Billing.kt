/*
 * Tracks which language levels the user owns through Google Play in-app purchases and uses that to
 * decide whether a lesson can be played or downloaded. initBillingClient shows a waiting dialog
 * and connects the client. After a successful setup, loadProducts fetches product details and the
 * purchases already owned. Ownership is recorded in the shared bought grid through setBought, and
 * then either the billing screen opens or the requested post action runs. New purchase results
 * arrive in onPurchasesUpdated, which updates the same grid and posts PurchasesUpdated.
 * setMainActivity must be called before anything that shows a Toast or a fragment.
 */
package com.brivevel.pimsleur.services

import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.MainActivity
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.ui.WaitingFragment
import com.brivevel.pimsleur.ui.billing.BillingView
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragment
import org.greenrobot.eventbus.EventBus

class Billing : PurchasesUpdatedListener {
    /**
     * Posted only when the lesson is already owned and the post action is OPEN_PLAYER.
     */
    class OpenPlayerEvent(val lesson: Lesson)
    /**
     * Carries no data, so subscribers have to ask isBought again.
     */
    class PurchasesUpdated

    companion object {
        /**
         * One shared instance, built on first access through HOLDER, so every caller sees the same
         * bought grid.
         */
        val instance: Billing by lazy { HOLDER.INSTANCE }
    }

    private val database = Database.instance
    /**
     * Product ids that setBought parses: "all", a language number, or "language.level". For
     * example, "6.01" splits into 6 and 1.
     */
    private val skuList = listOf<String>(
                "all",
                "0", "0.0", "0.1", "0.2", "0.3", "0.4",
                "1", "1.0", "1.1", "1.2", "1.3",
                "2", "2.0", "2.1", "2.2", "2.3",
                "3", "3.0", "3.1", "3.2", "3.3", "3.4",
                "4", "4.0", "4.1", "4.2", "4.3",
                "5", "5.0", "5.1", "5.2",
                "6", "6.00", "6.01", "6.2",
                "7", "7.0", "7.1", "7.2",
                "8", "8.0", "8.1",
                "9", "9.0", "9.1", "9.2",
                "10", "10.0", "10.1",
                "11", "11.0", "11.1", "11.2"
                )
    private lateinit var mainActivity: MainActivity
    private lateinit var waitingFragment: WaitingFragment
    lateinit var billingClient: BillingClient
        private set
    private lateinit var skuDetailsList: List<SkuDetails>
    /**
     * Indexed as [language][level] and sized from the database, so any number in a product id must
     * fall within these bounds or the writes throw.
     */
    private val bought: Array<Array<Boolean>> = Array(database.languages.size) { Array(database.languages[it].levelsAmount){false} }

    fun setMainActivity(activity: MainActivity) {
        mainActivity = activity
    }

    fun isBought(languageIndex: Int, levelIndex: Int): Boolean = bought[languageIndex][levelIndex]
    /**
     * A language with zero levels counts as bought, because all on an empty array returns true.
     */
    fun isLanguageBought(languageIndex: Int): Boolean = bought[languageIndex].all{it}
    fun isAllBought(): Boolean = bought.all{ it.all{ it } }

    /**
     * Linear search that returns null for an unknown id. It throws if called before loadProducts
     * has stored a successful query, because skuDetailsList is lateinit.
     */
    fun getSkuDetails(skuId: String): SkuDetails? {
        for (skuDetails in skuDetailsList) {
            if (skuDetails.sku == skuId) return skuDetails
        }
        return null
    }

    /**
     * On OK, the return inside the if-expression leaves the method, so only failure codes reach
     * the Toast.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases:MutableList<Purchase>?) {
        val message = if (responseCode == BillingClient.BillingResponse.OK) {
            setBought(purchases as List<Purchase>)
            EventBus.getDefault().post(PurchasesUpdated())
            return
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            "You have already bought this product"
        } else if (responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
            "Please update Google Play App"
        } else "Response code == $responseCode"
        Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show()
        println(responseCode)
    }

    fun initBillingClient(lesson: Lesson, postAction: PostAction) {
        waitingFragment = WaitingFragment(lesson.bg.getMainColor(lesson.languageNum))
        waitingFragment.show(mainActivity.supportFragmentManager, "WaitingFragment")
        billingClient = BillingClient.newBuilder(mainActivity).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }
            // Any setup result other than OK goes no further, so nothing is queried.
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    loadProducts(lesson, postAction)
                }
            }
        })
    }


    private fun loadProducts(lesson: Lesson, postAction: PostAction) {
        if (billingClient.isReady) {
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()
            // The callback dismisses the waiting dialog. On OK it opens the billing screen only
            // when isBought is still false, which depends on setBought having already run.
            billingClient.querySkuDetailsAsync(
                skuDetailsParams
            ) { responseCode, skuDetailsList ->
                waitingFragment.dismiss()
                if (responseCode == BillingClient.BillingResponse.OK) {
                    this.skuDetailsList = skuDetailsList
                    if (!isBought(lesson.languageNum, lesson.levelNum)) {
                        openBillingFragment(lesson)
                    }
                } else {
                    val message = if (responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
                        "Please update Google Play App"
                    } else "Can't querySkuDetailsAsync, responseCode: $responseCode"
                    Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show()
                }
            }
            // Reads owned purchases right away, without waiting for the product query above.
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchasesResult.responseCode == BillingClient.BillingResponse.OK) {
                setBought(purchasesResult.purchasesList)
                if (isBought(lesson.languageNum, lesson.levelNum)) {
                    // The post action runs only for an owned lesson. Otherwise the user is left
                    // with the billing screen.
                    when(postAction) {
                        PostAction.OPEN_PLAYER -> EventBus.getDefault().post(OpenPlayerEvent(lesson))
                        PostAction.DOWNLOAD -> mainActivity.processDownload(lesson)
                    }
                }
            } else {
                val message = if (purchasesResult.responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
                    "Please update Google Play App"
                } else "responseCode == " + purchasesResult.responseCode
                Toast.makeText(mainActivity, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openBillingFragment(lesson: Lesson) {
        val contentView = BillingView(mainActivity).also{
            it.setBillingLesson(lesson)
        }
        val fragment = ModalFragment(contentView)
        fragment.show(mainActivity.supportFragmentManager, "BillingView")
    }

    // SKU forms: "all" unlocks everything, "N" unlocks language N, "N.M" unlocks level M of language N
    private fun setBought(purchases: List<Purchase>) {
        // Only ever sets flags to true, so purchases missing from a later result stay marked as
        // bought.
        for (purchase in purchases) {
            when {
                purchase.sku == "all" -> makeAllBought()
                // Any whole number such as "3" unlocks every level of language 3. "3.2" fails
                // toIntOrNull and goes to makeLevelBought.
                purchase.sku.toIntOrNull() != null -> makeLanguageBought(purchase.sku.toInt())
                else -> makeLevelBought(purchase.sku)
            }
        }
    }

    private fun makeLevelBought(sku: String) {
        // "4.3" becomes [4, 3]. An id without a dot, or with a part that is not a number, throws
        // here.
        val parts = sku.split(".").map { it.toInt() }
        bought[parts[0]][parts[1]] = true
    }

    private fun makeLanguageBought(index: Int) {
        // Walks every level index of this language, from 0 to lastIndex.
        for (i in 0..bought[index].lastIndex) {
            bought[index][i] = true
        }
    }

    private fun makeAllBought() {
        // Sets every cell of the grid, the same result as buying each language.
        for (i in 0..bought.lastIndex) {
            for (j in 0..bought[i].lastIndex) {
                bought[i][j] = true
            }
        }
    }

    /**
     * The object is initialized on first access, so the constructor, and the Database.instance
     * read it makes, runs lazily.
     */
    private object HOLDER {
        val INSTANCE = Billing()
    }

    enum class PostAction {
        OPEN_PLAYER, DOWNLOAD
    }

}
