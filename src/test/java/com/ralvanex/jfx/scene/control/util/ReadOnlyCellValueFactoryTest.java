/*
 * Shows a one-row table with a single column whose value comes from a ReadOnlyCellValueFactory
 * subclass returning the length of the row string. It then checks that some table cell shows "9",
 * the length of "Pineapple".
 */
package com.ralvanex.jfx.scene.control.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;

import javafx.collections.FXCollections;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

class ReadOnlyCellValueFactoryTest {

    @Test
    void aColumnShowsTheValueThatTheSubclassDerives() throws Exception {
        TableView<String> table = Fx.call(() -> new TableView<>(FXCollections.observableArrayList("Pineapple")));
        TableColumn<String, Integer> letters = new TableColumn<>("Letters");
        letters.setCellValueFactory(new ReadOnlyCellValueFactory<String, Integer>() {
            @Override
            protected Integer getValue(String value) {
                return value.length();
            }
        });
        table.getColumns().add(letters);
        Fx.show(table);

        // Any matching cell is enough, since only the single filled row can show 9. The lookup
        // runs on the FX thread.
        assertTrue(Fx.call(() -> table.lookupAll(".table-cell").stream()
                .anyMatch(cell -> "9".equals(((TableCell<?, ?>) cell).getText()))));
    }
}
