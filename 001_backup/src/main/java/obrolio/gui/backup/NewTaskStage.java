/*
 * A modal dialog that creates or edits a backup Task. A combo box picks one of four task kinds,
 * and a grid of labelled inputs holds the name, source, destination and parameter. Both showTask
 * variants fill the inputs, block in showAndWait, and then read isOkPressed: OK sets it true,
 * while Cancel or closing the window sets it false. showTask() builds a new task of the chosen
 * kind only on OK. showTask(Task) writes the inputs back into the given task on OK and returns
 * that same task either way. Choosing the command kind enables the parameter field and disables
 * source and destination; every other kind does the reverse.
 */
package obrolio.gui.backup;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import obrolio.common.gui.InputGridPane;
import obrolio.logic.backup.task.CopyFolderTask;
import obrolio.logic.backup.task.CpZippedFolderTask;
import obrolio.logic.backup.task.RuntimeExecTask;
import obrolio.logic.backup.task.SyncFolderTask;
import obrolio.logic.backup.task.Task;

public class NewTaskStage extends Stage {

    private Button okBtn, cancelBtn;
    private InputGridPane inputPane;
    private ComboBox comboBox;
    /**
     * Holds either the task being edited or the one created by the last OK; getCreatedTask returns
     * it.
     */
    private Task task;
    /**
     * These labels are shown in the combo box and also compared in createTask and showTask to map
     * a kind to its class, so each must stay distinct.
     */
    public static final String TASK_COPY_FOLDER = "Copy folder";
    public static final String TASK_CP_ZIPPED = "Zip and copy folder";
    public static final String TASK_SYNC_FOLDER = "Sync folder";
    public static final String TASK_RUNTIME_EXEC = "Execute command";
    /**
     * These labels also key the rows of inputPane for getValueFor, setValueFor and setDisabled.
     */
    public static final String LABEL_NAME = "Name";
    public static final String LABEL_SOURCE = "Source";
    public static final String LABEL_DEST = "Destination";
    public static final String LABEL_PARAM = "Parameter";
    private boolean isOkPressed = false;

    public NewTaskStage() {
        initModality(Modality.APPLICATION_MODAL);
        okBtn = new Button("OK");
        okBtn.setOnAction((event) -> {
            isOkPressed = true;
            hide();
        });
        // Enter triggers OK, and Escape triggers Cancel through setCancelButton below.
        okBtn.setDefaultButton(true);
        cancelBtn = new Button("Cancel");
        cancelBtn.setOnAction((event) -> {
            isOkPressed = false;
            hide();
        });
        cancelBtn.setCancelButton(true);

        HBox buttonPane = new HBox();
        buttonPane.getChildren().addAll(okBtn, cancelBtn);
        comboBox = new ComboBox();
        comboBox.getItems().addAll(
                TASK_COPY_FOLDER,
                TASK_CP_ZIPPED,
                TASK_SYNC_FOLDER,
                TASK_RUNTIME_EXEC);
        HBox comboBoxBox = new HBox();
        comboBoxBox.setPadding(new Insets(3.0));
        comboBoxBox.getChildren().addAll(new Label("Select Category"), comboBox);

        // This listener is added before inputPane exists, which works because it first fires on a
        // value change after construction. A cleared selection gives a null newStr and falls into
        // the else branch.
        comboBox.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue ov, String oldStr, String newStr) {
                if (TASK_RUNTIME_EXEC.equals(newStr)) {
                    inputPane.setDisabled(LABEL_PARAM, false);
                    inputPane.setDisabled(LABEL_SOURCE, true);
                    inputPane.setDisabled(LABEL_DEST, true);
                } else {
                    inputPane.setDisabled(LABEL_PARAM, true);
                    inputPane.setDisabled(LABEL_SOURCE, false);
                    inputPane.setDisabled(LABEL_DEST, false);
                }
            }
        });

        inputPane = new InputGridPane();
        // This default is overwritten with "New Name" each time showTask() is called.
        inputPane.nextText(LABEL_NAME, "New name");
        inputPane.nextDir(LABEL_SOURCE, null);
        inputPane.nextDir(LABEL_DEST, null);
        inputPane.nextText(LABEL_PARAM, null);
        inputPane.setPadding(new Insets(4.0));
        BorderPane pane = new BorderPane();
        pane.setTop(comboBoxBox);
        pane.setCenter(inputPane);
        pane.setBottom(buttonPane);
        // A height of -1 lets the scene take the preferred height of its content.
        Scene scene = new Scene(pane, 400, -1);
        setScene(scene);
        setTitle("New Task");
        // Closing from the title bar counts as Cancel. The buttons call hide(), which does not
        // fire this request, so they set the flag themselves.
        this.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent event) {
                isOkPressed = false;
            }
        });
    }

    public Task getCreatedTask() {
        return task;
    }

    /**
     * If no kind is selected, task becomes null and showTask() returns null even after OK.
     */
    private void createTask() {
        String type = (String) comboBox.getSelectionModel().getSelectedItem();
        if (type == null) {
            task = null;
            return;
        }
        switch (type) {
            case TASK_SYNC_FOLDER:
                task = new SyncFolderTask();
                break;
            case TASK_RUNTIME_EXEC:
                task = new RuntimeExecTask();
                break;
            case TASK_CP_ZIPPED:
                task = new CpZippedFolderTask();
                break;
            case TASK_COPY_FOLDER:
                task = new CopyFolderTask();
                break;
        }
        updateTask();
    }

    /**
     * Reads every input, including disabled ones, so a command task also receives any source or
     * destination text. The parameter is written only for RuntimeExecTask, so other kinds keep
     * their existing value.
     */
    private void updateTask() {
        task.setName(inputPane.getValueFor(LABEL_NAME));
        task.setSource(inputPane.getValueFor(LABEL_SOURCE));
        task.setDestination(inputPane.getValueFor(LABEL_DEST));
        if (task instanceof RuntimeExecTask) {
            task.setParam(inputPane.getValueFor(LABEL_PARAM));
        }
    }

    /**
     * Selecting a kind fires the combo listener, which sets which fields are enabled. Matching
     * uses the exact class, so a subclass selects nothing and the previous choice stays. Changing
     * the combo while editing never changes the task's class; only its field values are written
     * back.
     */
    public Task showTask(Task task) {
        this.task = task;
        if (SyncFolderTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_SYNC_FOLDER);
        } else if (RuntimeExecTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_RUNTIME_EXEC);
        } else if (CpZippedFolderTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_CP_ZIPPED);
        } else if (CopyFolderTask.class.equals(task.getClass())) {
            comboBox.getSelectionModel().select(TASK_COPY_FOLDER);
        }
        inputPane.setValueFor(LABEL_NAME, task.getName());
        inputPane.setValueFor(LABEL_SOURCE, task.getSource());
        inputPane.setValueFor(LABEL_DEST, task.getDestination());
        inputPane.setValueFor(LABEL_PARAM, task.getParam());
        // Blocks until OK, Cancel or a window close hides the stage.
        showAndWait();
        if (isOkPressed) {
            updateTask();
        }
        return task;
    }

    public Task showTask() {
        task = null;
        // Clearing the selection forces the user to pick a kind, or OK yields null.
        comboBox.getSelectionModel().clearSelection();
        inputPane.setValueFor(LABEL_NAME, "New Name");
        inputPane.setValueFor(LABEL_SOURCE, "");
        inputPane.setValueFor(LABEL_DEST, "");
        inputPane.setValueFor(LABEL_PARAM, "");
        showAndWait();
        if (isOkPressed) {
            createTask();
            return task;
        } else {
            return null;
        }
    }
}
