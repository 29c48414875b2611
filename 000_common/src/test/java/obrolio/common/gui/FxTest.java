package obrolio.common.gui;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * starts JavaFX once for the tests, and drives its windows from the test thread.
 */
public class FxTest {

    static {
        // Platform.startup may run only once per JVM, which is why it sits in the static block
        // shared by every test class. Without setImplicitExit(false), closing the last window
        // would end the FX runtime for the later tests.
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    /**
     * runs the call on the FX thread and waits for its result.
     */
    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        // An exception thrown by the call comes back as ExecutionException. A call still running
        // after 20 seconds gives TimeoutException.
        return task.get(20, TimeUnit.SECONDS);
    }

    /**
     * starts the call on the FX thread without waiting for it, for a call that shows a modal window.
     */
    public static <T> CompletableFuture<T> show(Supplier<T> call) {
        // The future completes when the call returns, which for a modal window is only after the
        // window closes. Waiting here would block the test before it could answer.
        return CompletableFuture.supplyAsync(call, Platform::runLater);
    }

    /**
     * waits until the condition, checked on the FX thread, holds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries 100 ms apart give about 20 seconds.
        for (int i = 0; i < 200; i++) {
            if (call(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * waits for the showing window of that title.
     */
    public static Stage window(String title) throws Exception {
        Stage[] found = new Stage[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                // If several showing stages match, the last one found wins. A null title matches
                // stages that have no title.
                if (w instanceof Stage && w.isShowing() && Objects.equals(title, ((Stage) w).getTitle())) {
                    found[0] = (Stage) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * waits for the dialog of that title, presses its button, and returns the dialog's message.
     */
    public static String answer(String title, ButtonType button) throws Exception {
        Stage dialog = window(title);
        return call(() -> {
            // The root must be a DialogPane, as in an Alert.
            DialogPane pane = (DialogPane) dialog.getScene().getRoot();
            ((Button) pane.lookupButton(button)).fire();
            return pane.getContentText();
        });
    }
}
