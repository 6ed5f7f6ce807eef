package com.galmefen.piano.keyboard.tasks.staff

/** The messages a static staff event shows at the top: its intro and its completion. */
enum class TextMessageType {
    STATIC_INTRO,
    STATIC_EVENT_COMPLETION,
    ;
}
