package com.galmefen.piano.keyboard.home.drawer

/**
 * The side menu's categories and secondary item ids. They are the enums of the older side-menu
 * controller (HomeSideMenuFragmentVC.kt, left out of the build); the live controller is
 * app.home.drawer.HomeSideMenuViewModel.
 */
class HomeSideMenuFragmentVC private constructor() {

    enum class Categories(val value: String) {
        ACADEMY("academy"),
        SELROVEX("selrovex"),
        ONBOARDING("onboarding"),
        PRACTICE("practice");

        companion object {
            private val byValue = Categories.values().associateBy { it.value }

            /**
             * Returns null for strings not listed above.
             */
            fun fromValue(string: String) = byValue[string]
        }
    }

    enum class SecondaryItemId {
        /**
         * NONE is the default for items without a secondary id, such as the primary ones.
         */
        SETTINGS, HELP_AND_INFO, LOGOUT, SHARE, COMMUNITY, NONE
    }
}
