/*
 * Opens a file path or a web address with whatever the desktop associates with it, by running
 * xdg-open.
 */
package obrolio.common.gui;

import java.io.IOException;
import java.nio.file.Path;

/**
 * hands files and web pages to the desktop's opener, xdg-open.
 */
public class LaunchUtils {

    public static void openFileWithDefaultApp(Path file) {
        open(file.toAbsolutePath().toString());
    }

    public static void browsePage(String url) {
        open(url);
    }

    private static void open(String target) {
        try {
            // The process is not waited for; a failure to start it, e.g. when xdg-open is not
            // installed, is shown in a dialog.
            new ProcessBuilder("xdg-open", target).inheritIO().start();
        } catch (IOException ex) {
            FxOptionPane.showMessageDialog(null, "Cannot open " + target + ": " + ex.getMessage(), "Error");
        }
    }
}
