/*
 * Links a frame to its caller's frame, so frames form a chain.
 */
package app.reflect;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
