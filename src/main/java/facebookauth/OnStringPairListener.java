/*
 * Callback that receives two strings together.
 */
package facebookauth;

public interface OnStringPairListener {
    void onPair(String str, String str2);
}
