/*
 * Shows a small window with one folder field, prefilled from the Config, and OK and Cancel
 * buttons; copyHelp separately copies a bundled manual page to disk. OK with a non-blank entry
 * stores the trimmed folder in the Config and clears the error message, while a blank entry or
 * Cancel only hides the window. The caller reads getErrorMessage after the window closes: null
 * means the folder was set, any other value says why not.
 */
package obrolio.common.gui;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import obrolio.common.utils.Config;

/**
 * asks for the folder where the program keeps its data, at its first start.
 */
public class ConfigStage extends Stage {

    private static final String LABEL_PATH = "Data folder";
    /**
     * Stays at this text when the window closes through Cancel or without OK, so only a successful
     * OK leaves null here.
     */
    private String errorMessage = "Configuration cancelled";

    public ConfigStage(Config config, String title) {
        InputGridPane inputPane = new InputGridPane();
        inputPane.nextDir(LABEL_PATH, config.getPath());
        inputPane.setPadding(new Insets(4.0));
        Button okBtn = new Button("OK");
        okBtn.setDefaultButton(true);
        okBtn.setOnAction((event) -> {
            String path = inputPane.getValueFor(LABEL_PATH);
            // A null or whitespace-only value, e.g. "   ", counts as no folder, and the Config
            // keeps its old path.
            if (path == null || path.trim().isEmpty()) {
                errorMessage = "No data folder given";
            } else {
                config.setPath(path.trim());
                errorMessage = null;
            }
            hide();
        });
        Button cancelBtn = new Button("Cancel");
        cancelBtn.setCancelButton(true);
        cancelBtn.setOnAction((event) -> hide());
        BorderPane pane = new BorderPane();
        pane.setCenter(inputPane);
        pane.setBottom(new HBox(okBtn, cancelBtn));
        // A height of -1 lets the scene take the preferred height of its content.
        setScene(new Scene(pane, 450, -1));
        setTitle(title);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * copies the product's manual out of the program into manual/product/ of the working directory.
     */
    public static void copyHelp(String product) {
        // Relative to the working directory, e.g. product "help" gives manual/help/index.html;
        // each call overwrites the earlier copy.
        Path target = Paths.get("manual", product, "index.html");
        try (InputStream in = ConfigStage.class.getResourceAsStream("/manual/" + product + "/index.html")) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            System.err.println("Cannot copy the manual: " + ex);
        }
    }
}
