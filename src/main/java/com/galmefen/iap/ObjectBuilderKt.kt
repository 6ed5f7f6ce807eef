@file:JvmName("ObjectBuilderKt")

package com.galmefen.iap

import billing.LogEvent

/**
 * One-line summary for logs, for example "code: 3 message: timeout".
 */
fun LogEvent.description(): String = "code: ${this.responseCode} message: ${this.debugMessage}"
