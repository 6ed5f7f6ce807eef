/*
 * Six named constants, LAUNCHER through LOGIN, with no fields or behavior.
 */
package com.galmefen.piano.keyboard.common

enum class ActivityInitiator {
    LAUNCHER,
    ON_BOARDING,
    IAP,
    TASK_PLAYER,
    SELROVEX,
    LOGIN
}
