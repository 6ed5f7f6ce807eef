/*
 * Holds one side menu controller taken from the app component and republishes it through a
 * MediatorLiveData each time that controller, itself a LiveData source, emits.
 */
package com.galmefen.piano.keyboard.home.drawer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.galmefen.piano.keyboard.PAApp
import app.home.drawer.HomeSideMenuViewModel

class DrawerViewModel : ViewModel() {

    val sideMenuLiveData: MediatorLiveData<HomeSideMenuViewModel> = MediatorLiveData()

    lateinit var sideMenuFragmentVC: HomeSideMenuViewModel

    init {
        sideMenuFragmentVC = PAApp.component.sideMenuFragmentVCProvider.get()
        // The lambda ignores the emitted value and republishes the controller itself, so observers
        // always receive the same object.
        sideMenuLiveData.addSource(sideMenuFragmentVC) {
            // republish the side menu controller whenever it changes
            sideMenuLiveData.value = sideMenuFragmentVC
        }
    }

}
