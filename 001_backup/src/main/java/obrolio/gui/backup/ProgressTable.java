package obrolio.gui.backup;

import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

import obrolio.logic.backup.task.Task;

/**
 * table for showing backup progress.
 * that table has an extra column at left-most for progress status,
 * and its checkbox is uneditable.
 */
public class ProgressTable extends BackupTable {

    private Map<Task, SimpleObjectProperty> taskToStatusProperty;

    public ProgressTable(Map<Task, SimpleObjectProperty> taskToStatusProperty) {
        this.taskToStatusProperty = taskToStatusProperty;

        // add column for status
        TableColumn colStatus = new TableColumn("Status");
        colStatus.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Task, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(TableColumn.CellDataFeatures<Task, String> cellData) {
                Task task = cellData.getValue();
                // the property itself is returned, so setting its value later updates the cell; a
                // task missing from the map yields null and an empty cell.
                return taskToStatusProperty.get(task);
            }
        });
        // index 0 puts status left of any existing columns.
        getColumns().add(0, colStatus);

        colSelected.setEditable(false);
    }
}
