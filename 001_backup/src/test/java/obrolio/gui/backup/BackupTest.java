/*
 * drives the backup program's windows through FxTest against one shared temp folder. The main
 * window's task list is edited, reordered and saved to backup.xml; a ProgressStage runs real tasks
 * on files and commands; and a running command is cancelled. Results are read from widgets by
 * their place in the layout, from the files the tasks wrote, and from the list reloaded through
 * TaskManager.
 */
package obrolio.gui.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import obrolio.common.gui.FxTest;
import obrolio.common.gui.GUIConfirmer;
import obrolio.common.gui.InputGridPane;
import obrolio.common.utils.ZipUtil;
import obrolio.logic.backup.ConfigBackup;
import obrolio.logic.backup.task.CopyFolderTask;
import obrolio.logic.backup.task.CpZippedFolderTask;
import obrolio.logic.backup.task.RuntimeExecTask;
import obrolio.logic.backup.task.SyncFolderTask;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.TaskArrayList;
import obrolio.logic.backup.task.TaskManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BackupTest {

    @TempDir
    static Path dir;
    /**
     * set by listeners on the progress table's status cells when a status changes off the FX
     * thread; volatile so the test thread sees the write, and |= keeps it true once set.
     */
    private static volatile boolean statusSetOffFxThread;

    @BeforeAll
    static void configure() {
        // TaskManager builds its file from the configured path, so backup.xml lives in the temp
        // folder for every test of the class.
        ConfigBackup config = ConfigBackup.initInstance();
        config.setPath(dir.toString());
        config.writeToFile();
    }

    @Test
    public void mainWindowEditsAndSavesTheTaskList() throws Exception {
        TaskArrayList saved = new TaskArrayList();
        saved.setTasks(List.of(task(new CopyFolderTask(), "one", "/a", "/b", null, true),
                task(new RuntimeExecTask(), "two", "", "", "date", false)));
        TaskManager manager = TaskManager.getTaskManager();
        manager.setTaskArrayList(saved);
        manager.persist();

        // a trial that started 31 days ago
        File started = new File(dir.toFile(), String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        // the L keeps 31 * 24 * 3600 * 1000 = 2,678,400,000 in long, since as int it would pass
        // 2,147,483,647 and overflow; the empty file named by that time is zipped into
        // obrolio/me-backup.jar under the working folder.
        started.createNewFile();
        ZipUtil.zipFile(started, new File("obrolio/me-backup.jar"));
        BackupMain main = new BackupMain();
        Stage stage = FxTest.call(() -> new Stage());
        CompletableFuture<Void> shown = FxTest.show(() -> {
            main.start(stage);
            return null;
        });
        // start shows a modal Expired Warning first, so it runs without waiting; the dialog is
        // answered OK before start is awaited and the title checked.
        assertTrue(FxTest.answer("Expired Warning", ButtonType.OK).contains("30 days has expired"));
        shown.get();
        assertEquals("ME Backup 1.0.0", stage.getTitle());
        BorderPane root = (BorderPane) stage.getScene().getRoot();
        Menu file = ((MenuBar) root.getTop()).getMenus().get(0);
        BackupTable table = (BackupTable) ((BorderPane) root.getCenter()).getCenter();
        Pane orderButtons = (Pane) ((BorderPane) root.getCenter()).getRight();
        assertEquals("[one, two]", names(table));

        // New Task: after the selected row; nothing on Cancel or without a category
        table.getSelectionModel().select(0);
        newTask(file, "Sync folder", "three", 0);
        newTask(file, "Copy folder", "four", 1);
        newTask(file, null, "five", 0);
        assertEquals("[one, three, two]", names(table));
        // the new task sits at index 1, right after the selected first row, and has the chosen
        // kind and the typed folders.
        Task three = table.getItems().get(1);
        assertTrue(three instanceof SyncFolderTask);
        assertEquals("/src", three.getSource());
        assertEquals("/dest", three.getDestination());

        // edit, as a double click does
        CompletableFuture<Void> edited = FxTest.show(() -> {
            // modifyTask opens the same modal New Task dialog, so it runs without waiting while
            // fill types a new name.
            BackupMain.modifyTask(three);
            return null;
        });
        fill(FxTest.window("New Task"), null, "drei", 0);
        edited.get();
        assertEquals("drei", three.getName());

        // Delete Task, Execute: enabled only with a selected row, a checked task
        FxTest.call(() -> {
            // calling the menu's showing handler directly sets which items are enabled without
            // opening the menu; item 1 is Delete Task and item 2 is Execute.
            file.getOnShowing().handle(null);
            assertFalse(file.getItems().get(1).isDisable());
            assertFalse(file.getItems().get(2).isDisable());
            table.getSelectionModel().select(2);
            // deletes the selected row 2, two, leaving [one, drei].
            file.getItems().get(1).fire();
            table.getSelectionModel().clearSelection();
            table.getItems().get(0).setIsSelected(false);
            file.getOnShowing().handle(null);
            // with no row selected and one unchecked, both items are disabled.
            assertTrue(file.getItems().get(1).isDisable());
            assertTrue(file.getItems().get(2).isDisable());
            // reorder
            table.getSelectionModel().select(1);
            ((Button) orderButtons.getChildren().get(0)).fire();
            return null;
        });
        // up on row 1, drei, moved it above one.
        assertEquals("[drei, one]", names(table));

        // saving keeps kind, fields, order and checks
        three.setIsSelected(true);
        // save is private, so it is called by reflection; a fresh TaskManager then reads
        // backup.xml back.
        Method save = BackupMain.class.getDeclaredMethod("save");
        save.setAccessible(true);
        save.invoke(main);
        List<Task> loaded = TaskManager.getTaskManager().getTaskArrayList().getTasks();
        assertEquals("[drei, one]", names(loaded));
        assertTrue(loaded.get(0) instanceof SyncFolderTask);
        assertEquals("/dest", loaded.get(0).getDestination());
        assertTrue(loaded.get(0).getIsSelected());
        assertTrue(loaded.get(1) instanceof CopyFolderTask);
        assertFalse(loaded.get(1).getIsSelected());
        FxTest.call(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    public void executeRunsEachCheckedTaskAndGoesOnAfterAFailure() throws Exception {
        // the sync target holds an a.txt dated at the epoch, older than the source's, and a
        // gone.txt the source lacks, so the sync must overwrite one and ask before deleting the
        // other.
        Path src = dir.resolve("src");
        Files.createDirectories(src.resolve("sub"));
        Files.writeString(src.resolve("a.txt"), "new a");
        Files.writeString(src.resolve("sub/b.txt"), "b");
        Path sync = dir.resolve("sync");
        Files.createDirectories(sync);
        Files.writeString(sync.resolve("a.txt"), "old a");
        Files.setLastModifiedTime(sync.resolve("a.txt"), FileTime.fromMillis(0));
        Files.writeString(sync.resolve("gone.txt"), "gone");
        // only the sync task gets a GUIConfirmer; it asks from the worker thread and waits while
        // the Confirm dialog is answered on the FX thread.
        SyncFolderTask syncTask = (SyncFolderTask) task(new SyncFolderTask(), "sync", src.toString(), sync.toString(), null, true);
        syncTask.setConfirmer(new GUIConfirmer());
        // exit2 runs ls on a missing path and is expected to end with code 2; missing copies from
        // an absent folder and is expected to fail with NoSuchFileException; both sit between
        // passing tasks, so the run must go on after them.
        List<Task> tasks = List.of(
                task(new CopyFolderTask(), "copy", src.toString(), dir.resolve("copy").toString(), null, true),
                task(new CpZippedFolderTask(), "zip", src.toString(), dir.resolve("zip").toString(), null, true),
                task(new RuntimeExecTask(), "exit2", "", "", "ls " + dir.resolve("none"), true),
                task(new CopyFolderTask(), "missing", dir.resolve("none").toString(), dir.toString(), null, true),
                syncTask,
                task(new RuntimeExecTask(), "echo", "", "", "echo hello", true));

        // answering NO keeps gone.txt while the rest of the sync still happens.
        ProgressStage stage = run(tasks, ButtonType.NO);
        assertFalse(statusSetOffFxThread);
        assertEquals("[SUCCESS, SUCCESS, FAIL, FAIL, SUCCESS, SUCCESS]", FxTest.call(() -> statuses(stage)));
        // the copy lands in a subfolder named after the source, and the zip is src.zip with its
        // entries under src/.
        assertEquals("b", Files.readString(dir.resolve("copy/src/sub/b.txt")));
        try (ZipFile zip = new ZipFile(dir.resolve("zip/src.zip").toFile())) {
            assertEquals("new a", new String(zip.getInputStream(zip.getEntry("src/a.txt")).readAllBytes()));
            assertTrue(zip.getEntry("src/sub/b.txt") != null);
        }
        assertEquals("new a", Files.readString(sync.resolve("a.txt")));
        assertEquals("b", Files.readString(sync.resolve("sub/b.txt")));
        assertTrue(Files.exists(sync.resolve("gone.txt")));
        assertTrue(messages(stage, 2).contains("[exit  ]2"));
        assertTrue(messages(stage, 3).contains("[except]java.nio.file.NoSuchFileException"));
        // selecting a row shows that task's messages, one prefixed line each; echo gives its
        // output line, then exit code 0.
        assertEquals("[stdout]hello\n[exit  ]0\n", messages(stage, 5));

        ProgressStage again = run(List.of(syncTask), ButtonType.YES);
        assertEquals("[SUCCESS]", FxTest.call(() -> statuses(again)));
        assertFalse(Files.exists(sync.resolve("gone.txt")));
        assertTrue(messages(again, 0).contains("gone.txt  deleted"));
    }

    @Test
    public void cancelStopsTheRunningTaskAndSkipsTheRest() throws Exception {
        // sleep 30 outlasts await, which polls 200 times with 100 ms pauses, about 20 seconds, so
        // CANCELLED on both rows can come only from stopping the running command and skipping
        // echo.
        List<Task> tasks = List.of(task(new RuntimeExecTask(), "sleep", "", "", "sleep 30", true),
                task(new RuntimeExecTask(), "echo", "", "", "echo hello", true));
        ProgressStage stage = FxTest.call(() -> {
            ProgressStage s = new ProgressStage(tasks);
            s.showIt();
            return s;
        });
        FxTest.await(() -> statuses(stage).startsWith("[RUNNING"));
        Button button = (Button) ((FlowPane) ((BorderPane) stage.getScene().getRoot()).getBottom()).getChildren().get(0);
        // the bottom button opens a modal question, so it is fired without waiting; YES confirms
        // the cancel and the button turns into Close.
        FxTest.show(() -> {
            button.fire();
            return null;
        });
        FxTest.answer("Do you want to continue?", ButtonType.YES);
        FxTest.await(() -> statuses(stage).equals("[CANCELLED, CANCELLED]"));
        assertEquals("Close", button.getText());
    }

    /**
     * sets every field and returns the same instance, so tasks can be built inline in List.of.
     */
    private static Task task(Task task, String name, String source, String dest, String param, boolean selected) {
        task.setName(name);
        task.setSource(source);
        task.setDestination(dest);
        task.setParam(param);
        task.setIsSelected(selected);
        return task;
    }

    private static String names(List<Task> tasks) {
        List<String> names = new ArrayList<>();
        tasks.forEach(t -> names.add(t.getName()));
        return names.toString();
    }

    private static String names(BackupTable table) throws Exception {
        return FxTest.call(() -> names(table.getItems()));
    }

    /**
     * item 0 of the File menu opens the modal New Task dialog; fill answers it from the test
     * thread before the menu action is awaited.
     */
    private static void newTask(Menu file, String category, String name, int button) throws Exception {
        CompletableFuture<Void> done = FxTest.show(() -> {
            file.getItems().get(0).fire();
            return null;
        });
        fill(FxTest.window("New Task"), category, name, button);
        done.get();
    }

    /**
     * the category ComboBox is child 1 of the top row and is set only when given; fields are set
     * by label; button index 0 confirms and 1 cancels, as the New Task asserts show.
     */
    private static void fill(Stage dialog, String category, String name, int button) throws Exception {
        FxTest.call(() -> {
            BorderPane pane = (BorderPane) dialog.getScene().getRoot();
            if (category != null) {
                ((ComboBox) ((HBox) pane.getTop()).getChildren().get(1)).getSelectionModel().select(category);
            }
            InputGridPane input = (InputGridPane) pane.getCenter();
            input.setValueFor("Name", name);
            input.setValueFor("Source", "/src");
            input.setValueFor("Destination", "/dest");
            ((Button) ((HBox) pane.getBottom()).getChildren().get(button)).fire();
            return null;
        });
    }

    private static ProgressStage run(List<Task> tasks, ButtonType answer) throws Exception {
        ProgressStage stage = FxTest.call(() -> {
            ProgressStage s = new ProgressStage(tasks);
            // listeners go on every status cell before the stage is shown, so no change is missed.
            for (int i = 0; i < tasks.size(); i++) {
                table(s).getColumns().get(0).getCellObservableValue(i).addListener(
                        (value, old, now) -> statusSetOffFxThread |= !Platform.isFxApplicationThread());
            }
            s.showIt();
            return s;
        });
        // every list passed here must hold a task that asks through the Confirm dialog, or answer
        // times out; the run is over once the title reads Finished.
        FxTest.answer("Confirm", answer);
        FxTest.await(() -> "Finished".equals(stage.getTitle()));
        return stage;
    }

    private static ProgressTable table(ProgressStage stage) {
        return (ProgressTable) ((BorderPane) stage.getScene().getRoot()).getTop();
    }

    /**
     * reads column 0, the status, row by row; it touches FX objects, so callers run it on the FX
     * thread.
     */
    private static String statuses(ProgressStage stage) {
        List<Object> statuses = new ArrayList<>();
        for (int i = 0; i < table(stage).getItems().size(); i++) {
            statuses.add(table(stage).getColumns().get(0).getCellData(i));
        }
        return statuses.toString();
    }

    private static String messages(ProgressStage stage, int row) throws Exception {
        return FxTest.call(() -> {
            table(stage).getSelectionModel().select(row);
            return ((TextArea) ((BorderPane) stage.getScene().getRoot()).getCenter()).getText();
        });
    }
}
