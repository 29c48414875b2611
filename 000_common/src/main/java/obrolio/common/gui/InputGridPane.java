/*
 * Builds a two-column form in which each next call adds a label and an input on the next grid row;
 * values and the enabled state are then reached by the label text.
 */
package obrolio.common.gui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.DirectoryChooser;

/**
 * a grid of labelled input fields, one row each, looked up by their label.
 */
public class InputGridPane extends GridPane {

    /**
     * Holds the text field of each row for reading and writing values, while rows holds the whole
     * input node, which for a folder row includes the browse button, so disabling covers both.
     */
    private Map<String, TextField> fields = new HashMap<>();
    private Map<String, Node> rows = new HashMap<>();

    public void nextText(String label, String value) {
        TextField field = new TextField(value);
        addRow(label, field, field);
    }

    public void nextDir(String label, String value) {
        TextField field = new TextField(value);
        Button browse = new Button("...");
        browse.setOnAction((event) -> {
            DirectoryChooser chooser = new DirectoryChooser();
            // The chooser opens in the folder already typed in the field when that is an existing
            // directory.
            File current = new File(field.getText());
            if (current.isDirectory()) {
                chooser.setInitialDirectory(current);
            }
            File dir = chooser.showDialog(getScene().getWindow());
            if (dir != null) {
                field.setText(dir.getAbsolutePath());
            }
        });
        HBox box = new HBox(field, browse);
        HBox.setHgrow(field, Priority.ALWAYS);
        addRow(label, field, box);
    }

    private void addRow(String label, TextField field, Node node) {
        // Labels must differ: a repeated label replaces both map entries, so the row count stops
        // growing and the next new row is placed on an occupied grid row.
        int row = rows.size();
        add(new Label(label), 0, row);
        add(node, 1, row);
        GridPane.setHgrow(node, Priority.ALWAYS);
        fields.put(label, field);
        rows.put(label, node);
    }

    public void setDisabled(String label, boolean disabled) {
        rows.get(label).setDisable(disabled);
    }

    public String getValueFor(String label) {
        return fields.get(label).getText();
    }

    public void setValueFor(String label, String value) {
        fields.get(label).setText(value);
    }
}
