/*
 * Enumerates five run states: not started, running, success, failure and cancellation.
 */
package obrolio.gui.backup;

public enum Status {
    NOT_RUN,
    RUNNING,
    SUCCESS,
    FAIL,
    CANCELLED,
}
