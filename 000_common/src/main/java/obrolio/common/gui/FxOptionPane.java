/*
 * Wraps a JavaFX Alert into two blocking dialogs owned by the given window: an information message
 * with OK, and a question with Yes and No.
 */
package obrolio.common.gui;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * modal message and yes/no dialogs; call them on the FX thread.
 */
public class FxOptionPane {

    public enum Response {
        YES,
        NO
    }

    public static void showMessageDialog(Window owner, String message, String title) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION, message, ButtonType.OK);
        alert.initOwner(owner);
        alert.setTitle(title);
        // A null header text leaves only the message in the dialog body.
        alert.setHeaderText(null);
        alert.showAndWait();
    }

    public static Response showConfirmDialog(Window owner, String message, String title) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO);
        alert.initOwner(owner);
        alert.setTitle(title);
        alert.setHeaderText(null);
        Optional<ButtonType> answer = alert.showAndWait();
        // Closing the dialog without pressing a button yields an empty answer, which counts as NO,
        // just like the No button.
        return answer.isPresent() && answer.get() == ButtonType.YES ? Response.YES : Response.NO;
    }
}
