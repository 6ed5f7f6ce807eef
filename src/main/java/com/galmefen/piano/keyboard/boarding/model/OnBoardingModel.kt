/*
 * Describes an onboarding screen read from JSON: an optional badge flag, a styled title, body and
 * button, and a list of questions whose answers carry typed actions with free-form params. Gson
 * fills each field from its @SerializedName key, and a key missing from the JSON leaves its field
 * null, so every reader has to handle null. Every nested type implements Serializable, which lets
 * a Question be put into a Bundle and passed to a fragment. Equality and hashing are written by
 * hand for each type over the same fields. Nested objects and lists delegate to their elements'
 * own equals and hashCode.
 */
package com.galmefen.piano.keyboard.boarding.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OnBoardingModel : Serializable {
    @SerializedName("shouldDisplayBadge") val shouldDisplayBadge: Boolean? = null
    @SerializedName("mainTitle") val mainTitle: CustomizedComponent? = null
    @SerializedName("mainBody") val mainBody: CustomizedComponent? = null
    @SerializedName("mainButton") val mainButton: CustomizedComponent? = null
    @SerializedName("questions") val questions: List<Question>? = null

    class CustomizedComponent : Serializable {
        @SerializedName("text") val text: String? = null
        @SerializedName("color") val color: RGBColor? = null

        class RGBColor : Serializable {
            @SerializedName("red") val red: Int? = null
            @SerializedName("green") val green: Int? = null
            @SerializedName("blue") val blue: Int? = null
            @SerializedName("alpha") val alpha: Float? = null

            // alpha arrives as a 0..1 fraction; returns 0 when any channel is missing
            fun toArgb(): Int {
                // Any missing channel returns 0 before a color is built, so a color with red,
                // green and blue but no alpha also gives 0, not an opaque color.
                val alpha = alpha ?: return 0
                // Truncates rather than rounds: alpha 0.5 gives 127.5, stored as 127, and alpha
                // 1.0 gives 255.
                val a = (alpha * 255).toInt()
                val r = red ?: return 0
                val g = green ?: return 0
                val b = blue ?: return 0
                return Color.argb(a, r, g, b)
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is RGBColor) return false

                if (red != other.red) return false
                if (green != other.green) return false
                if (blue != other.blue) return false
                if (alpha != other.alpha) return false

                return true
            }

            override fun hashCode(): Int {
                var result = red ?: 0
                result = 31 * result + (green ?: 0)
                result = 31 * result + (blue ?: 0)
                // alpha is a nullable Float, and Kotlin's hashCode on a null reference returns 0,
                // matching the ?: 0 used for the Int channels.
                result = 31 * result + alpha.hashCode()
                return result
            }

            override fun toString(): String {
                return "RGBColor(red=$red, green=$green, blue=$blue, alpha=$alpha)"
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CustomizedComponent) return false

            if (text != other.text) return false
            if (color != other.color) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text?.hashCode() ?: 0
            result = 31 * result + (color?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CustomizedComponent(text=$text, color=$color)"
        }
    }

    class Question : Serializable {
        @SerializedName("titleText") val titleText: String? = null
        @SerializedName("bodyText") val bodyText: String? = null
        @SerializedName("answers") val answers: List<Answer?>? = null

        class Answer : Serializable {
            @SerializedName("text") val text: String? = null
            /**
             * Read from the JSON key actions and kept private, so callers reach the actions only
             * through toActionWrappers.
             */
            @SerializedName("actions") private val _actions: List<Action?>? = null

            fun toActionWrappers(): ArrayList<OnBoardingActionWrapper>? {
                // Null entries are dropped, so a list of only nulls gives an empty ArrayList while
                // a missing key gives null. Each remaining action builds a new wrapper, which
                // fetches its dependencies while it is constructed.
                return _actions?.mapNotNull { action ->
                    action?.let {
                        OnBoardingActionWrapper(it)
                    }
                }?.let { ArrayList(it) }
            }

            class Action : Serializable {
                enum class ActionType(val value: String) : Serializable {
                    MIC_PERMISSION("micPermission"),
                    INPUT_SELECTION("inputSelection"),
                    GO_TO_SETTINGS("goToSettings"),
                    BQ("bq"),
                    USER_EXPERIENCE("userExperience");
                }

                /**
                 * Raw string from the JSON key type. actionType maps it onto the enum when read.
                 */
                @SerializedName("type") private val _type: String? = null
                @SerializedName("params") val params: HashMap<String, Any>? = null

                val actionType: ActionType?
                    get() {
                        // Linear, case-sensitive scan of each constant's value against _type:
                        // "goToSettings" yields GO_TO_SETTINGS, while "GoToSettings", an unknown
                        // string or a null type falls through to null.
                        ActionType.values().forEach {
                            if (it.value == _type) {
                                return it
                            }
                        }

                        return null
                    }

                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is Action) return false

                    // Equality uses the raw _type string, so two actions with different
                    // unrecognised types are unequal even though both report a null actionType.
                    if (_type != other._type) return false
                    if (params != other.params) return false

                    return true
                }

                override fun hashCode(): Int {
                    var result = _type?.hashCode() ?: 0
                    result = 31 * result + (params?.hashCode() ?: 0)
                    return result
                }

                override fun toString(): String {
                    return "Action(_type=$_type, params=$params)"
                }
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Answer) return false

                if (text != other.text) return false
                // List equality compares element by element through Action.equals, with null
                // entries matched positionally.
                if (_actions != other._actions) return false

                return true
            }

            override fun hashCode(): Int {
                var result = text?.hashCode() ?: 0
                result = 31 * result + (_actions?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "Answer(text=$text, _actions=$_actions)"
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Question) return false

            if (titleText != other.titleText) return false
            if (bodyText != other.bodyText) return false
            if (answers != other.answers) return false

            return true
        }

        override fun hashCode(): Int {
            var result = titleText?.hashCode() ?: 0
            result = 31 * result + (bodyText?.hashCode() ?: 0)
            result = 31 * result + (answers?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Question(titleText=$titleText, bodyText=$bodyText, answers=$answers)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnBoardingModel) return false

        if (shouldDisplayBadge != other.shouldDisplayBadge) return false
        if (mainTitle != other.mainTitle) return false
        if (mainBody != other.mainBody) return false
        if (mainButton != other.mainButton) return false
        if (questions != other.questions) return false

        return true
    }

    override fun hashCode(): Int {
        // Same 31-multiplier fold as the nested types, with each null field counted as 0.
        var result = shouldDisplayBadge?.hashCode() ?: 0
        result = 31 * result + (mainTitle?.hashCode() ?: 0)
        result = 31 * result + (mainBody?.hashCode() ?: 0)
        result = 31 * result + (mainButton?.hashCode() ?: 0)
        result = 31 * result + (questions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OnBoardingModel(shouldDisplayBadge=$shouldDisplayBadge, mainTitle=$mainTitle, mainBody=$mainBody, mainButton=$mainButton, questions=$questions)"
    }
}
