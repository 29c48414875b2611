/*
 * A modal window that runs a list of tasks through a MonitorThread and shows their progress: a
 * ProgressTable above a message area, with one Cancel/Close button. The stage is the thread's
 * IGUIEventChannel. Per-task dispatch calls update a status property per task and append lines to
 * that task's StringBuffer. Every control change is posted with Platform.runLater, so controls are
 * touched only on the JavaFX application thread. The message area shows the buffer of activeTask,
 * which starts as the first task and then follows the table selection. The button's text doubles
 * as its state: Cancel confirms and cancels all tasks, and Close hides the window.
 */
package obrolio.gui.backup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import obrolio.common.gui.FxOptionPane;
import obrolio.logic.backup.syncfolder.SyncResult;
import obrolio.logic.backup.task.IGUIEventChannel;
import obrolio.logic.backup.task.MonitorThread;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.execproc.ExecResult;

public class ProgressStage extends Stage implements IGUIEventChannel {

    private ProgressTable table;
    private TextArea messageArea;
    private Button btnClose;
    private List<Task> tasks;
    private MonitorThread monitorThread;
    /**
     * StringBuffer is synchronized, which suits dispatch appending directly while runLater code
     * and selectionChanged read the same buffer.
     */
    private Map<Task, StringBuffer> taskToMessage;
    /**
     * This map is handed to ProgressTable, so a status set here shows up in the table's status
     * cells.
     */
    private Map<Task, SimpleObjectProperty> taskToStatusProperty;
    private Task activeTask = null;
    /**
     * These constants are both the button's label and the state that confirmBeforeClose checks.
     */
    public static final String CANCEL = "Cancel";
    public static final String CLOSE = "Close";

    public ProgressStage(List<Task> tasks) {
        this.tasks = tasks;
        initModality(Modality.APPLICATION_MODAL);
        taskToMessage = new HashMap<>();
        taskToStatusProperty = new HashMap<>();
        for (Task task : tasks) {
            taskToMessage.put(task, new StringBuffer(""));
            // Both maps get an entry for every task before the thread starts, so lookups in
            // dispatch always find one.
            taskToStatusProperty.put(task, new SimpleObjectProperty(Status.NOT_RUN));
        }
        initTable();
        FlowPane controlPane = new FlowPane();
        // The button starts as Cancel because the tasks begin running as soon as showIt is called.
        btnClose = new Button(CANCEL);
        btnClose.setOnAction((event) -> {
            confirmBeforeClose();
        });
        controlPane.getChildren().add(btnClose);
        messageArea = new TextArea();

        BorderPane pane = new BorderPane();
        pane.setTop(table);
        pane.setCenter(messageArea);
        pane.setBottom(controlPane);
        setScene(new Scene(pane, 500, 600));
    }

    private void initTable() {
        table = new ProgressTable(taskToStatusProperty);
        table.getItems().addAll(tasks);
        table.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                selectionChanged();
            }
        });
    }

    /**
     * The thread starts before the window is shown. activeTask starts at the first task so its
     * messages appear before any row is selected, which requires a non-empty list.
     */
    public void showIt() {
        monitorThread = new MonitorThread(tasks, this, null);
        monitorThread.start();
        activeTask = tasks.get(0);
        show();
    }

    private void confirmBeforeClose() {
        if (btnClose.getText().equals(CANCEL)) {
            // Only a YES response cancels. The button then switches to Close at once, without
            // waiting for the FINISH event.
            FxOptionPane.Response userResponse = FxOptionPane.showConfirmDialog(
                    null, "There are tasks running. ", "Do you want to continue?");
            if (userResponse == FxOptionPane.Response.YES) {
                monitorThread.cancellAll();
                btnClose.setText(CLOSE);
            }
        } else if (btnClose.getText().equals(CLOSE)) {
            hide();
        }
    }

    private void selectionChanged() {
        Task t = table.getSelectionModel().getSelectedItem();
        // A cleared selection keeps the previous activeTask and leaves the text as it is.
        if (t != null) {
            activeTask = t;
        } else {
            return;
        }
        StringBuffer message = taskToMessage.get(activeTask);
        messageArea.setText(message.toString());
        // Double.MAX_VALUE scrolls the area to its last line.
        messageArea.setScrollTop(Double.MAX_VALUE);
    }

    @Override
    public void dispatch(Task task, TaskEvent event, Object payload) {
        SimpleObjectProperty prop = taskToStatusProperty.get(task);
        switch (event) {
            case START:
                // The title and status updates are posted as two runLater calls, which run in the
                // order posted.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        setTitle("Running " + task.getName());
                    }
                });
                Platform.runLater(() -> prop.setValue(Status.RUNNING));
                break;
            case FAIL:
                Platform.runLater(() -> prop.setValue(Status.FAIL));
                break;
            case FINISHED:
                Platform.runLater(() -> prop.setValue(Status.SUCCESS));
                break;
            case INTERRUPTED:
                Platform.runLater(() -> prop.setValue(Status.CANCELLED));
                break;
            case MESSAGE:
                StringBuffer buffer = taskToMessage.get(task);
                String newStr = null;
                // A SyncResult becomes file, status and message joined by spaces; for example,
                // file a.txt that failed with message denied gives "a.txt FAILED denied". A
                // success leaves two spaces between the file and the message.
                if (payload instanceof SyncResult) {
                    SyncResult syncPayload = (SyncResult) payload;
                    newStr = syncPayload.getFileAffected()
                            + " " + (syncPayload.isSuccess() ? "" : "FAILED")
                            + " " + syncPayload.getMessage();
                } else if (payload instanceof ExecResult) {
                    // An ExecResult line gets an eight-character tag for its output type; for
                    // example, stdout line hello gives "[stdout]hello".
                    newStr = ((ExecResult) payload).getOneLine();
                    ExecResult.OutputType outputType = ((ExecResult) payload).getType();
                    if (outputType == ExecResult.OutputType.EXIT_CODE) {
                        newStr = "[exit  ]" + newStr;
                    } else if (outputType == ExecResult.OutputType.STDOUT) {
                        newStr = "[stdout]" + newStr;
                    } else if (outputType == ExecResult.OutputType.STDERR) {
                        newStr = "[stderr]" + newStr;
                    } else if (outputType == ExecResult.OutputType.EXCEPTION) {
                        newStr = "[except]" + newStr;
                    }
                }
                // Any other payload leaves newStr null, and StringBuffer appends the text "null".
                // Every task's buffer grows, but only the active task's text is pushed to the area
                // here; other tasks' text appears when their row is selected.
                buffer.append(newStr).append("\n");
                if (task == activeTask) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // The whole buffer replaces the area's text on every message.
                            messageArea.setText(buffer.toString());
                            messageArea.setScrollTop(Double.MAX_VALUE);
                        }
                    });
                }
        }
    }

    @Override
    public void dispatch(GlobalEvent event) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case FINISH:
                        btnClose.setText(CLOSE);
                        setTitle("Finished");
                }
            }
        });
    }
}
