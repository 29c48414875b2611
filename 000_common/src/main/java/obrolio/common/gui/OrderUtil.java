/*
 * Makes Up and Down buttons that move the selected item of an observable list by one place and
 * keep it selected, working on the list and selection model given to the constructor.
 */
package obrolio.common.gui;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * buttons that move the selected item of a list up or down.
 */
public class OrderUtil<T> {

    private ObservableList<T> items;
    private MultipleSelectionModel<T> selectionModel;

    public OrderUtil(ObservableList<T> items, MultipleSelectionModel<T> selectionModel) {
        this.items = items;
        this.selectionModel = selectionModel;
    }

    public Node createButtonPane(boolean vertical) {
        Button up = new Button("Up");
        up.setOnAction((event) -> move(-1));
        Button down = new Button("Down");
        down.setOnAction((event) -> move(1));
        Pane pane = vertical ? new VBox(3) : new HBox(3);
        pane.getChildren().addAll(up, down);
        return pane;
    }

    private void move(int offset) {
        int idx = selectionModel.getSelectedIndex();
        if (idx == -1) {
            return;
        }
        int newIdx = idx + offset;
        // Moving the first item up or the last item down does nothing; e.g. with [a, b, c] and b
        // selected, Up removes b and inserts it at 0, giving [b, a, c].
        if (newIdx < 0 || newIdx >= items.size()) {
            return;
        }
        T item = items.remove(idx);
        items.add(newIdx, item);
        // Reselects the item at its new index, so further clicks keep moving the same item.
        selectionModel.clearAndSelect(newIdx);
    }
}
