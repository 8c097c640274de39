/*
 * Modal content that offers purchases for the language of a given lesson: one whole-language card
 * above a horizontal list of per-level products. setBillingLesson fills the view, builds the
 * adapter and registers that adapter on EventBus. onDetachedFromWindow unregisters it.
 */
package com.brivevel.pimsleur.ui.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import com.brivevel.pimsleur.Database
import com.brivevel.pimsleur.R
import com.brivevel.pimsleur.models.Language
import com.brivevel.pimsleur.models.Lesson
import com.brivevel.pimsleur.models.LevelProduct
import com.brivevel.pimsleur.services.Billing
import com.brivevel.pimsleur.ui.views.modal_fragment.ModalFragmentContentView
import org.greenrobot.eventbus.EventBus

class BillingView(context: Context) : ModalFragmentContentView(context) {
    /**
     * Set only through setBillingLesson. Every other member reads it, or reads the adapter it
     * leads to.
     */
    lateinit var lesson: Lesson
    lateinit var adapter: LevelProductsAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_billing, this, true)
    }

    fun setBillingLesson(lesson: Lesson) {
        this.lesson = lesson
        setData()
    }

    private fun setData() {
        val languages = Database.instance.languages
        // languageNum is used as a list index, so a value outside the languages list throws.
        val language = languages[lesson.languageNum]

        findViewById<LanguageProduct>(R.id.language_product).setData(language)
        adapter = LevelProductsAdapter(context, getLevelProducts(language))
        // This registration lets purchase events refresh the list. It must be matched by the
        // unregister in onDetachedFromWindow.
        EventBus.getDefault().register(adapter)

        findViewById<RecyclerView>(R.id.levels_recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.levels_recycler_view).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // After twice REVEAL_TIME milliseconds, the list scrolls to the lesson's level. levelNum
        // works as an adapter position because products are added in level order.
        Handler(Looper.getMainLooper()).postDelayed({findViewById<RecyclerView>(R.id.levels_recycler_view).smoothScrollToPosition(lesson.levelNum)}, 2 * REVEAL_TIME)
    }

    private fun getLevelProducts(language: Language): ArrayList<LevelProduct> {
        val products = ArrayList<LevelProduct>()

        for (levelIndex in 0 until language.levelsAmount) {
            // For example, language index 3 and level 1 give the SKU id "3.1".
            var skuId = "${language.index}.$levelIndex"

            // For language index 6, levels 0 and 1 get two-digit suffixes. Level 2 still gives
            // "6.2".
            if(language.index == 6) {
                if(levelIndex == 0)
                    skuId = "6.00"
                else if (levelIndex == 1)
                    skuId = "6.01"
            }

            // getSkuDetails may return null. The adapter then shows no price and sets no purchase
            // handler for that item.
            products.add(LevelProduct(
                    language.index,
                    levelIndex,
                    language.icon,
                    this.lesson.bg,
                    language.title,
                    language.levels[levelIndex].name,
                    Billing.instance.getSkuDetails(skuId)))
        }

        return products
    }

    override fun onDetachedFromWindow() {
        // Reads the lateinit adapter, so detaching before setBillingLesson has run throws
        // UninitializedPropertyAccessException.
        EventBus.getDefault().unregister(adapter)
        super.onDetachedFromWindow()
    }
}
