/*
 * Empty final class with no fields or behaviour.
 */
package com.galmefen.piano.keyboard.webview;

public final class WebViewConfig {}
