/*
 * checks three shared JavaFX helpers through FxTest, which runs each step on the FX thread: the up
 * and down buttons of OrderUtil, the values and disabling of InputGridPane rows by label, and the
 * folder that ConfigStage sets in a Config. A modal stage is started without waiting, found by its
 * title, answered, and only then awaited.
 */
package obrolio.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import obrolio.common.utils.Config;

import org.junit.jupiter.api.Test;

public class CommonTest {

    @Test
    public void orderUtilMovesTheSelectedItemWithinTheList() throws Exception {
        ListView<String> list = FxTest.call(() -> new ListView<>());
        list.getItems().addAll("a", "b", "c");
        Pane buttons = (Pane) new OrderUtil<>(list.getItems(), list.getSelectionModel()).createButtonPane(true);
        // child 0 of the pane is the up button and child 1 the down button.
        Button up = (Button) buttons.getChildren().get(0);
        Button down = (Button) buttons.getChildren().get(1);
        // from [a, b, c]: up on b gives [b, a, c] with b still selected; up on the top row and
        // down on the last row change nothing; down on b gives back [a, b, c].
        FxTest.call(() -> {
            list.getSelectionModel().select("b");
            up.fire();
            assertEquals(List.of("b", "a", "c"), list.getItems());
            assertEquals("b", list.getSelectionModel().getSelectedItem());
            up.fire();
            assertEquals(List.of("b", "a", "c"), list.getItems());
            list.getSelectionModel().select("c");
            down.fire();
            assertEquals(List.of("b", "a", "c"), list.getItems());
            list.getSelectionModel().select("b");
            down.fire();
            assertEquals(List.of("a", "b", "c"), list.getItems());
            return null;
        });
    }

    @Test
    public void inputGridPaneKeepsValuesAndDisablesByLabel() throws Exception {
        InputGridPane pane = FxTest.call(() -> {
            InputGridPane p = new InputGridPane();
            p.nextText("Name", "first");
            p.nextDir("Dir", null);
            return p;
        });
        assertEquals("first", pane.getValueFor("Name"));
        pane.setValueFor("Dir", "/tmp");
        assertEquals("/tmp", pane.getValueFor("Dir"));
        pane.setDisabled("Dir", true);
        // the children go Name label, Name field, Dir label, Dir row; the row at index 3 holds the
        // folder field and its button, and both follow the label's disabling.
        HBox dirRow = (HBox) pane.getChildren().get(3);
        assertTrue(dirRow.getChildren().get(0).isDisabled());
        assertTrue(dirRow.getChildren().get(1).isDisabled());
        assertFalse(pane.getChildren().get(1).isDisabled());
        pane.setDisabled("Dir", false);
        assertFalse(dirRow.getChildren().get(0).isDisabled());
    }

    @Test
    public void configStageSetsTheFolderOnOkOnly() throws Exception {
        Config config = new Config() { };
        // cancel and a blank folder each give a message and leave the path null; only OK with a
        // real folder sets it and gives no message.
        assertEquals("Configuration cancelled", configure(config, null, false));
        assertEquals("No data folder given", configure(config, " ", true));
        assertNull(config.getPath());
        assertNull(configure(config, "/data", true));
        assertEquals("/data", config.getPath());
    }

    private String configure(Config config, String folder, boolean ok) throws Exception {
        ConfigStage stage = FxTest.call(() -> new ConfigStage(config, "Configure test"));
        // showAndWait blocks until the stage closes, so it is started without waiting; the button
        // is pressed once the titled window shows, and only then is the future awaited.
        CompletableFuture<Void> shown = FxTest.show(() -> {
            stage.showAndWait();
            return null;
        });
        FxTest.window("Configure test");
        FxTest.call(() -> {
            BorderPane root = (BorderPane) stage.getScene().getRoot();
            ((InputGridPane) root.getCenter()).setValueFor("Data folder", folder);
            ((Button) ((HBox) root.getBottom()).getChildren().get(ok ? 0 : 1)).fire();
            return null;
        });
        shown.get();
        return stage.getErrorMessage();
    }
}
