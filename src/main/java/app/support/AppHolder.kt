package app.support

import com.galmefen.piano.keyboard.PAApp

/**
 * The component's hold on the application: the `app/di` providers take it as their container and
 * build what needs a context from [app].
 */
class AppHolder(@JvmField val app: PAApp)
