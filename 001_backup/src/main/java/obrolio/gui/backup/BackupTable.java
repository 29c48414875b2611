/*
 * A JavaFX table that lists backup Task objects in five columns: a checkbox, then name, runtime
 * type, source and destination. The checkbox column keeps one boolean property per task in a map.
 * Each property is created on first request, seeded from the task's selected flag, and writes
 * every toggle back to the task through a listener. Sorting is switched off by a policy that
 * always returns false. A double-click passes the selected task to BackupMain.modifyTask and then
 * forces the rows to redraw.
 */
package obrolio.gui.backup;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import obrolio.logic.backup.task.Task;

public class BackupTable extends TableView<Task> {

    /**
     * The table calls the cell value factory again whenever rows are rebuilt or scrolled. Caching
     * one property per task means the same property and a single listener are reused instead of a
     * new pair on every call.
     */
    protected Map<Task, SimpleBooleanProperty> map = new HashMap<>();
    /**
     * Empty header; this column holds the checkboxes bound to the cached properties.
     */
    protected TableColumn colSelected = new TableColumn("");

    public BackupTable() {
        colSelected.setResizable(false);
        colSelected.setEditable(true);
        colSelected.setCellValueFactory(
                new Callback<TableColumn.CellDataFeatures<Task, Boolean>, ObservableValue<Boolean>>() {

                    @Override
                    public ObservableValue<Boolean> call(TableColumn.CellDataFeatures<Task, Boolean> param) {
                        final Task t = param.getValue();
                        // The task's flag is read only once, when its property is first created;
                        // later calls return the cached property unchanged.
                        if (map.get(t) == null) {
                            SimpleBooleanProperty p = new SimpleBooleanProperty(t.getIsSelected());
                            // Pushes each checkbox change into the task, casting the new value to
                            // Boolean.
                            p.addListener(new ChangeListener() {
                                @Override
                                public void changed(ObservableValue observable, Object oldValue,
                                        Object newValue) {
                                    t.setIsSelected((Boolean) newValue);
                                }
                            });
                            map.put(t, p);
                            return p;
                        } else {
                            return map.get(t);
                        }
                    }
                });
        // Renders the property as a checkbox. Clicks write to the property because both the column
        // (setEditable above) and the table (setEditable at the end) are editable.
        colSelected.setCellFactory(CheckBoxTableCell.forTableColumn(colSelected));
        TableColumn colName = new TableColumn("Name");
        // PropertyValueFactory looks up a nameProperty() method or a getName() getter on Task by
        // reflection.
        colName.setCellValueFactory(new PropertyValueFactory("name"));
        TableColumn colType = new TableColumn("Type");
        colType.setCellValueFactory(
                new Callback<TableColumn.CellDataFeatures<Task, String>, ObservableValue<String>>() {

                    @Override
                    public ObservableValue<String> call(TableColumn.CellDataFeatures<Task, String> param) {
                        Task t = param.getValue();
                        // Shows the runtime class's simple name; for example, a SyncFolderTask row
                        // reads "SyncFolderTask".
                        return new ReadOnlyStringWrapper(t.getClass().getSimpleName());
                    }
                });

        TableColumn colSrc = new TableColumn("Source");
        colSrc.setCellValueFactory(new PropertyValueFactory("source"));
        TableColumn colDest = new TableColumn("Destination");
        colDest.setCellValueFactory(new PropertyValueFactory("destination"));
        getColumns().addAll(colSelected, colName, colType, colSrc, colDest);
        // Returning false reports that no sort took place, so clicking a header leaves the items
        // in the order they were added.
        setSortPolicy(new Callback<TableView<Task>, Boolean>() {

            @Override
            public Boolean call(TableView param) {
                return false;
            }
        });
        // Spreads the table width across the columns instead of leaving a filler column.
        setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Only double-clicks act, and they use the current selection. A double-click on
                // empty space still opens the last selected task; -1 means nothing is selected.
                if (event.getClickCount() == 2) {
                    int idx = getSelectionModel().getSelectedIndex();
                    if (idx != -1) {
                        Task task = getSelectionModel().getSelectedItem();
                        BackupMain.modifyTask(task);
                        // hide and show a column to make the table redraw the edited row
                        getColumns().get(0).setVisible(false);
                        getColumns().get(0).setVisible(true);
                    }
                }
            }
        });
        setEditable(true);
    }
}
