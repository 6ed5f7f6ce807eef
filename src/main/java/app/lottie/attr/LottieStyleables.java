/*
 * Holds two static arrays of attribute ids: a primary pair and a secondary set of seven.
 */
package app.lottie.attr;

public abstract class LottieStyleables {

    public static final int[] lottieStyleablesPrimary = {
            2130969287,
            2130969770
    };

    public static final int[] lottieStyleablesSecondary = {
            16842931,
            2130969306,
            2130969307,
            2130969308,
            2130969357,
            2130969367,
            2130969368
    };
}
