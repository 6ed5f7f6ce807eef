/*
 * Declares an empty Experience type with no members or behavior.
 */
package com.galmefen.piano.keyboard.course.model

class Experience
