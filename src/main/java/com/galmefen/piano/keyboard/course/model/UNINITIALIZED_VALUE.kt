/*
 * Memberless internal singleton, usable only as a distinct marker value.
 */
package com.galmefen.piano.keyboard.course.model

internal object UNINITIALIZED_VALUE
