/*
 * JavaFX desktop application that shows a table of backup tasks, lets the user add, delete and run
 * them, and saves the list when it closes. start prepares the configuration (asking for it on
 * first run), runs the license check, builds the menu and fills the table from the TaskManager's
 * task list. A button pane from OrderUtil works on the same table items and selection. Menu
 * actions go through newTask, deleteTask and execute, while both Exit and closing the window call
 * quit. quit writes the table items back through TaskManager.persist and then exits the JVM. The
 * static newTaskStage is shared with modifyTask and is assigned only in start.
 */
package obrolio.gui.backup;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBException;

import obrolio.common.gui.ConfigStage;
import obrolio.common.gui.FxOptionPane;
import obrolio.common.gui.GUIConfirmer;
import obrolio.common.gui.GUIEvent;
import obrolio.common.gui.GUIListener;
import obrolio.common.gui.OrderUtil;
import obrolio.common.utils.SingleProcessUtil;
import obrolio.gui.help.LicenseManager;
import obrolio.gui.help.MenuItemFactory;
import obrolio.gui.help.ProductInfo;
import obrolio.logic.backup.ConfigBackup;
import obrolio.logic.backup.task.SyncFolderTask;
import obrolio.logic.backup.task.Task;
import obrolio.logic.backup.task.TaskArrayList;
import obrolio.logic.backup.task.TaskManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupMain extends Application implements GUIListener
{
    private BackupTable backupTable;
    private OrderUtil orderUtil;
    private MenuBar menuBar;
    final static Logger logger = LoggerFactory.getLogger(BackupMain.class);
    private ProductInfo productInfo;
    private static GUIConfirmer confirmer;
    private static NewTaskStage newTaskStage;

    /**
     * When no configuration exists yet, a modal ConfigStage asks for one. If it reports an error,
     * the message is shown and the process exits before anything is written. Otherwise the
     * configuration is written and the help files are copied.
     */
    private static void initConfig() {
        ConfigBackup conf = ConfigBackup.initInstance();
        if (!conf.exists()) {
            ConfigStage cs = new ConfigStage(conf, "Configure ");
            cs.showAndWait();
            if(cs.getErrorMessage() != null){
                FxOptionPane.showMessageDialog(null, cs.getErrorMessage(), "Error");
                System.exit(0);
            }
            conf.writeToFile();
            ConfigStage.copyHelp("backup");
        }
        String path = conf.getPath();
        logger.warn("backup xml list path :" + path);
    }

    public static void main(String[] args) {
        // This runs before launch, so the JavaFX toolkit starts only if this call returns.
        SingleProcessUtil.acquireOrExit("backup");
        launch(args);
    }

    private void initMenu() {
        backupTable = new BackupTable();
        menuBar = new MenuBar();
        Menu menuFile = new Menu("File");
        Menu menuHelp = MenuItemFactory.createMenu(productInfo);
        menuBar.getMenus().addAll(menuFile, menuHelp);
        MenuItem menuItemCreate = new MenuItem("New Task");
        menuItemCreate.setAccelerator(KeyCombination.keyCombination("Ctrl+N"));
        menuItemCreate.setOnAction((event) -> {
            newTask();
        });
        MenuItem menuItemDelete = new MenuItem("Delete Task");
        menuItemDelete.setOnAction((event) -> {
            deleteTask();
        });
        MenuItem menuItemExec = new MenuItem("Execute");
        menuItemExec.setOnAction((event) -> {
            execute();
        });
        MenuItem exit = new MenuItem("Exit");
        exit.setOnAction((event) -> {
            quit();
        });
        menuFile.getItems().addAll(menuItemCreate, menuItemDelete, menuItemExec,
                new SeparatorMenuItem(), exit);

        // Item states are recomputed each time the File menu opens rather than tracked as the
        // table changes. Delete needs a selected row, where index -1 means none. Execute needs at
        // least one task whose getIsSelected is true, and the early return keeps it enabled at the
        // first match.
        menuFile.setOnShowing(new EventHandler<Event>() {

            @Override
            public void handle(Event event) {
                menuItemDelete.setDisable(backupTable.getSelectionModel().getSelectedIndex() == -1);
                for (Task t : backupTable.getItems()) {
                    if (t.getIsSelected()) {
                        menuItemExec.setDisable(false);
                        return;
                    }
                }
                menuItemExec.setDisable(true);
            }
        });
    }

    @Override
    public void start(Stage primaryStage) {
        // Order matters here: productInfo must exist before initMenu, because the help menu is
        // built from it.
        initConfig();
        productInfo = new ProductInfo("backup");
        LicenseManager.initLicenseManager(productInfo);
        LicenseManager.confirmExpiredDialog();
        initMenu();
        newTaskStage = new NewTaskStage();
        TaskManager taskManager = TaskManager.getTaskManager();
        TaskArrayList taskArrayList = taskManager.getTaskArrayList();
        ArrayList<Task> tasks = taskArrayList.getTasks();

        confirmer = new GUIConfirmer();

        // setAll fills the table's own observable list, so later edits change that list and reach
        // the TaskManager only in save.
        backupTable.getItems().setAll(tasks);
        // OrderUtil gets the same items and selection model, so its buttons act on the rows that
        // save writes.
        orderUtil = new OrderUtil(backupTable.getItems(), backupTable.getSelectionModel());

        BorderPane borderPane = new BorderPane();
        BorderPane listPane = new BorderPane();
        listPane.setCenter(backupTable);
        listPane.setRight(orderUtil.createButtonPane(true));
        borderPane.setCenter(listPane);
        borderPane.setTop(menuBar);
        Scene scene = new Scene(borderPane, 650, 500);
        scene.setFill(Color.LIGHTGRAY);

        // Closing the window goes through quit, so the task list is saved before the JVM exits.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {

            @Override
            public void handle(WindowEvent we) {
                quit();
            }
        });

        primaryStage.setTitle("ME Backup " + productInfo.getFullVersion());
        primaryStage.setScene(scene);
        Image icon = new Image(this.getClass().getResourceAsStream("/backup_16.gif"));
        primaryStage.getIcons().add(icon);

        primaryStage.show();
    }

    /**
     * This needs start to have run first, since newTaskStage is assigned there.
     */
    public static void modifyTask(Task task) {
        newTaskStage.showTask(task);
    }

    private void quit() {
        // Saving comes first because System.exit ends the process immediately afterwards.
        save();
        System.exit(0);
    }

    /**
     * A new task goes right after the selected row; for example, with index 2 selected it lands at
     * index 3. With no selection it is appended, and a null result adds nothing.
     */
    private void newTask() {
        Task t = newTaskStage.showTask();
        if (t != null) {
            int idx = backupTable.getSelectionModel().getSelectedIndex();
            if (idx != -1) {
                backupTable.getItems().add(idx + 1, t);
            } else {
                backupTable.getItems().add(t);
            }
        }
    }

    private void deleteTask() {
        int idx = backupTable.getSelectionModel().getSelectedIndex();
        if (idx != -1) {
            backupTable.getItems().remove(idx);
        }
    }

    /**
     * Checked tasks are collected in table order, and each SyncFolderTask gets the shared
     * confirmer before running. The list reaches ProgressStage even when empty, though the menu
     * disables Execute in that case.
     */
    private void execute() {
        List<Task> enabledTasks = new ArrayList<>();
        for (Task t : backupTable.getItems()) {
            if (t.getIsSelected()) {
                if (t instanceof SyncFolderTask) {
                    ((SyncFolderTask) t).setConfirmer(confirmer);
                }
                enabledTasks.add(t);
            }
        }
        ProgressStage ps = new ProgressStage(enabledTasks);
        ps.showIt();
    }

    /**
     * The current table items are wrapped in a new TaskArrayList that replaces the manager's list
     * before persisting. A JAXBException is printed and not rethrown, so quit still exits.
     */
    private void save() {
        TaskManager taskMgr = TaskManager.getTaskManager();
        TaskArrayList taskArrayList = new TaskArrayList();
        taskArrayList.setTasks(backupTable.getItems());
        taskMgr.setTaskArrayList(taskArrayList);
        try {
            taskMgr.persist();
        } catch (JAXBException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for every event.
     */
    @Override
    public Object dispatch(GUIEvent e) {
        return null;
    }
}
