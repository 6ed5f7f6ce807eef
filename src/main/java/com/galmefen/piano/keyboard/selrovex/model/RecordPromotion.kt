/*
 * Mutable promotion record holding optional text, one of five color styles and an active flag.
 */
package com.galmefen.piano.keyboard.selrovex.model

class RecordPromotion(var text: String?,
                      var style: PromotionStyle,
                      var isActive: Boolean) {
    enum class PromotionStyle {
        DARK,
        WHITE,
        ORANGE,
        GREEN,
        BLUE;

        companion object
    }
}
