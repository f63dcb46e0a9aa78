/*
 * Holds the two states AppComponent derives from touch exploration: ON while it is enabled, OFF
 * otherwise.
 */
package unnamed;

public enum SpeechMode {
    ON, OFF
}
