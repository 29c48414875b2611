package obrolio.common.gui;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;

/**
 * asks the user yes or no; from a worker thread it waits for the answer.
 */
public class GUIConfirmer {

    public boolean confirm(String message) {
        FutureTask<Boolean> ask = new FutureTask<>(() ->
                FxOptionPane.showConfirmDialog(null, message, "Confirm") == FxOptionPane.Response.YES);
        if (Platform.isFxApplicationThread()) {
            ask.run();
        } else {
            Platform.runLater(ask);
        }
        try {
            return ask.get();
        } catch (Exception ex) {
            return false;
        }
    }
}
