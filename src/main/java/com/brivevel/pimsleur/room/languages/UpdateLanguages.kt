/*
 * Writes one LanguageModel on a background thread: DELETE removes it, and any other action updates
 * it if its languageIndex is already stored or inserts it if not.
 */
package com.brivevel.pimsleur.room.languages

import android.os.AsyncTask

import com.brivevel.pimsleur.room.ActionType

class UpdateLanguages(private val languageDao: LanguageDao, private val action: ActionType) :
    AsyncTask<LanguageModel, Int, String>() {

    override fun doInBackground(vararg params: LanguageModel): String {
        // Only the first model is written, and any further arguments are ignored.
        val model = params[0]
        when {
            action == ActionType.DELETE -> delete(model)
            // exists loads every row to check the index, so each save reads the whole table before
            // writing.
            exists(model.languageIndex) -> update(model)
            else -> insert(model)
        }
        // The fixed result string is returned because the task's declared result type is String.
        return "Executed"
    }

    private fun exists(index: Int): Boolean {
        languageDao.all.forEach { if (it.languageIndex == index) return true }
        return false
    }

    private fun insert(languageModel: LanguageModel) {
        languageDao.insert(languageModel)
    }

    private fun update(languageModel: LanguageModel) {
        languageDao.update(languageModel)
    }

    private fun delete(languageModel: LanguageModel) {
        languageDao.delete(languageModel)
    }

}
