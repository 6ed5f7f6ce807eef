/*
 * Feeds resultLiveData from ParseManager's signed-in LiveData. The manager comes from the app
 * component at construction, and each update from that source goes to a FunctionAdapter that wraps
 * a CallbackDispatcher.
 */
package com.galmefen.piano.keyboard.login

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.common.CallbackDispatcher
import app.dispatch.FunctionAdapter
import com.galmefen.piano.keyboard.PAApp
import com.galmefen.piano.keyboard.parse.ParseManager

class LoginViewModel : ViewModel() {

    val resultLiveData = MediatorLiveData<Boolean>()

    lateinit var parseManager: ParseManager

    init {
        parseManager = PAApp.component.parseManagerProvider.get()
        resultLiveData.addSource(
            parseManager.isSignedInLiveData(),
            FunctionAdapter(CallbackDispatcher(this, 8))
        )
    }

}
