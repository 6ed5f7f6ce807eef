/*
 * Keeps the current Parse installation record filled with device details and linked to the
 * signed-in user. Each property reads straight from the current installation, and each setter
 * writes only a non-null value that differs from the stored one. syncAsync runs setup on a
 * background executor, then queues a save and fetches the record. associateUserAsync sets the user
 * field and queues a save.
 */
package com.galmefen.piano.keyboard.parse.user

import android.content.Context
import android.os.Build
import app.util.ViewUtils
import com.parse.ParseInstallation
import com.parse.ParseUser
import logging.AppLogger
import bolts.Task
import java.util.Date

class Installation {
    companion object {
        private const val kParseUserRelationKey = "user"

        private const val kFlavor = "flavor"

        private const val kLastSession = "lastSession"

        private const val kFBMVersion = "FBMVersion"

        private const val kCountryCode = "countryCode"

        private const val kHardware = "hardware"

        private const val kOSVersion = "OSVersion"

        private const val kDebug = "debug"
    }

    /**
     * Re-read on every access rather than cached, so every property works on whatever installation
     * ParseInstallation currently reports.
     */
    private val current: ParseInstallation
        get() = ParseInstallation.getCurrentInstallation()

    // region Setters and Getters

    private var user: ParseUser?
        get() = current.getParseUser(kParseUserRelationKey)
        /**
         * Null is ignored and an equal value is not put again, so the field changes only when the
         * value does; the other setters follow the same pattern.
         */
        private set(newValue) = newValue?.let {
            if (newValue != user) {
                current.put(kParseUserRelationKey, newValue)
            }
        } ?: Unit

    private var flavor: String?
        get() = current.getString(kFlavor)
        private set(newValue) = newValue?.let {
            if (newValue != flavor) {
                current.put(kFlavor, newValue)
            }
        } ?: Unit

    private var lastSession: Date?
        get() = current.getDate(kLastSession)
        set(newValue) = newValue?.let {
            if (newValue != lastSession) {
                current.put(kLastSession, newValue)
            }
        } ?: Unit

    private val versionCode: String?
        get() = current.getString(kFBMVersion)

    private var countryCode: String?
        get() = current.getString(kCountryCode)
        private set(newValue) = newValue?.let {
            if (newValue != countryCode) {
                current.put(kCountryCode, newValue)
            }
        } ?: Unit

    private var hardware: String?
        get() = current.getString(kHardware)
        private set(newValue) = newValue?.let {
            if (newValue != hardware) {
                current.put(kHardware, newValue)
            }
        } ?: Unit

    private var osVersion: String?
        get() = current.getString(kOSVersion)
        private set(newValue) = newValue?.let {
            if (newValue != osVersion) {
                current.put(kOSVersion, newValue)
            }
        } ?: Unit

    private var debug: Boolean?
        get() = current.getBoolean(kDebug)
        private set(newValue) = newValue?.let {
            if (newValue != debug) {
                current.put(kDebug, newValue)
            }
        } ?: Unit

    // endregion

    val installationId: String
        get() = current.installationId

    /**
     * Falls back to false when debug reads as null.
     */
    val audioDebug: Boolean
        get() = debug ?: false

    // region - Private Methods

    private fun fetchAsync(): Task<Void> {
        AppLogger.debug("fetchAsync")
        // fetchIfNeeded fetches only when the installation's data is not already available, and
        // makeVoid drops the fetched object so the result type matches saveAsync.
        return current.fetchIfNeededInBackground<ParseInstallation>().makeVoid()
    }

    private fun saveAsync(): Task<Void> {
        // saveEventually keeps the change locally and sends it when the network allows, so the
        // returned task may complete much later.
        return current.saveEventually()
    }

    private fun setup(context: Context) {
        AppLogger.debug("Setup parse installation ${current.installationId}")
        osVersion = Build.VERSION.RELEASE
        hardware = ViewUtils.deviceModel()
        countryCode = ViewUtils.regionCode(context)
        flavor = "android"
        // Goes through its own method because versionCode has no setter, and the string is passed
        // as it stands.
        setVersionCode("897")
        lastSession = Date()
        debug = false
    }

    private fun setVersionCode(newValue: String?) {
        newValue?.let {
            if (newValue != versionCode) {
                current.put("FBMVersion", newValue)
            }
        }
    }

    // endregion

    // region - Public Methods

    fun associateUserAsync(user: User): Task<Void> {
        AppLogger.debug("Associate parse user with installation")
        this.user = user.current
        return saveAsync()
    }

    fun syncAsync(context: Context): Task<Void> {
        // onSuccessTask runs each step only if the previous one succeeded, so a faulted setup
        // skips the save and a faulted save skips the fetch.
        return Task.call({ setup(context) }, Task.BACKGROUND_EXECUTOR).onSuccessTask({ saveAsync() })
                .onSuccessTask({ fetchAsync() })
    }

    // endregion
}
