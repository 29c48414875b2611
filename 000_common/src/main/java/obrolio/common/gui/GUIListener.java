/*
 * Receives a GUIEvent and returns an object as its answer.
 */
package obrolio.common.gui;

public interface GUIListener {

    Object dispatch(GUIEvent e);
}
