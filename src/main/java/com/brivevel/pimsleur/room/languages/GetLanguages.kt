/*
 * Reads every stored LanguageModel on a background thread, then posts the list on the default
 * EventBus as a SavedLanguagesReadyEvent.
 */
package com.brivevel.pimsleur.room.languages

import android.os.AsyncTask

import org.greenrobot.eventbus.EventBus

class GetLanguages : AsyncTask<LanguageDao, Any, List<LanguageModel>>() {

    /**
     * Only the first DAO passed to execute is read, and calling with none throws.
     */
    override fun doInBackground(vararg params: LanguageDao): List<LanguageModel> {
        return params[0].all
    }

    override fun onPostExecute(result: List<LanguageModel>) {
        super.onPostExecute(result)
        EventBus.getDefault().post(SavedLanguagesReadyEvent(result))
    }

    class SavedLanguagesReadyEvent(val result: List<LanguageModel>)

}
