/*
 * Adapts a per-row extraction method to JavaFX table cell value callbacks, so subclasses only map
 * a row item to the column's value.
 */
package com.ralvanex.jfx.scene.control.util;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public abstract class ReadOnlyCellValueFactory<T, U> implements Callback<TableColumn.CellDataFeatures<T, U>, ObservableValue<U>> {

    @Override
    public ObservableValue<U> call(TableColumn.CellDataFeatures<T, U> cellDataFeatures) {
        // The value is computed once per call, so the cell does not follow later changes to the
        // row item.
        return new ReadOnlyObjectWrapper<U>(getValue(cellDataFeatures.getValue()));
    }

    protected abstract U getValue(T value);
}
