/*
 * Callback that receives a NavigationController.
 */
package facebookauth;

public interface OnResultListener {
    void onResult(NavigationController navigationController);
}
