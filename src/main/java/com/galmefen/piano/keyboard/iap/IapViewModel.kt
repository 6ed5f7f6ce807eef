/*
 * Exposes the IapManager's premium flag and IAP status to the UI by relaying each into its own
 * MediatorLiveData, fetching the manager once when the view model is built.
 */
package com.galmefen.piano.keyboard.iap

import com.galmefen.piano.keyboard.PAApp

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.iap.IapManager

class IapViewModel : ViewModel() {

    val statusLiveData = MediatorLiveData<Boolean>()
    val productsLiveData = MediatorLiveData<IapManager.IapStatus>()

    lateinit var iapManager: IapManager

    init {
        iapManager = PAApp.component.iapManagerProvider.get()

        // Each update is copied as is, so observers always see the manager's latest value.
        statusLiveData.addSource(iapManager.isPremiumLive) { purchasingStatus ->
            statusLiveData.value = purchasingStatus
        }

        productsLiveData.addSource(iapManager.iapStatusLive) { products ->
            productsLiveData.value = products
        }
    }
}
