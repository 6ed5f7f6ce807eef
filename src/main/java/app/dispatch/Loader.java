/*
 * Single-method callback for hiding a loader, implemented by whatever shows one.
 */
package app.dispatch;

public interface Loader {
    void hideLoader();
}
