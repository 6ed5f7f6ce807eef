package menu

/**
 * The side menu's controller side: [Listener] marks the host activity that holds the side menu.
 */
interface HomeSideMenuVC {

    /** The activity that hosts the side menu (Home). */
    interface Listener
}
