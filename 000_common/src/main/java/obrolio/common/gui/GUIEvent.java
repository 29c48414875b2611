package obrolio.common.gui;

/**
 * an event that a window hands to a GUIListener.
 */
public class GUIEvent {
}
