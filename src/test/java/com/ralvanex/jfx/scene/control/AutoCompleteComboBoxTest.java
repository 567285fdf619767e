/*
 * Drives a shown AutoCompleteComboBox through the robot. Typing filters the popup list and opens
 * it, DOWN and UP move the highlight, ENTER, TAB and a row click select and close, and F4 toggles
 * the popup. Each test builds the combo on the FX thread and shows it above a second text field,
 * which TAB can move the focus to. It then focuses the editor and reads the filtered list from the
 * skin's list view.
 */
package com.ralvanex.jfx.scene.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.Fx;
import com.ralvanex.jfx.internal.scene.control.skin.AutoCompleteComboBoxSkin;
import com.ralvanex.util.formatting.Displayable;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class AutoCompleteComboBoxTest {

    private final TextField nextField = new TextField();

    /**
     * The cast to AutoCompleteComboBoxSkin is made after show, once the shown combo has its skin.
     */
    private <T> ListView<T> show(AutoCompleteComboBox<T> combo) throws Exception {
        Fx.show(new VBox(combo, nextField));
        Fx.run(() -> combo.getEditor().requestFocus());
        return ((AutoCompleteComboBoxSkin<T>) combo.getSkin()).getListView();
    }

    private static AutoCompleteComboBox<String> fruits(AutoCompleteComboBox<String> combo) {
        combo.getItems().setAll("Apple", "Grape", "Pineapple");
        return combo;
    }

    @Test
    void typingFiltersTheListAndEnterSelectsTheHighlightedItem() throws Exception {
        AutoCompleteComboBox<String> combo = Fx.call(() -> fruits(new AutoCompleteComboBox<>()));
        ListView<String> list = show(combo);

        // The editor text becomes "pp". The default filter keeps Apple and Pineapple and drops
        // Grape, and the change of text opens the popup.
        Fx.type(KeyCode.P, KeyCode.P);
        assertTrue(combo.isShowing());
        assertEquals(List.of("Apple", "Pineapple"), list.getItems());

        // The skin clears the list focus after each filter, so the first DOWN highlights Apple,
        // the first filtered item. The release of ENTER is passed to the combo, which selects
        // Apple and closes the popup.
        Fx.type(KeyCode.DOWN, KeyCode.ENTER);
        assertEquals("Apple", combo.getValue());
        assertEquals("Apple", combo.getSelectionModel().getSelectedItem());
        assertEquals("Apple", combo.getEditor().getText());
        assertFalse(combo.isShowing());

        // A value set from code is also written into the editor.
        Fx.run(() -> combo.setValue("Grape"));
        assertEquals("Grape", combo.getEditor().getText());
    }

    @Test
    void tabSelectsTheHighlightedItemAndMovesTheFocusOn() throws Exception {
        AutoCompleteComboBox<String> combo = Fx.call(() -> fruits(new AutoCompleteComboBox<>()));
        show(combo);

        // "g" leaves only Grape, DOWN highlights it, and TAB selects it, closes the popup and
        // moves the focus on.
        Fx.type(KeyCode.G, KeyCode.DOWN, KeyCode.TAB);
        assertEquals("Grape", combo.getValue());
        assertFalse(combo.isShowing());
        assertTrue(nextField.isFocused());
    }

    @Test
    void f4OpensAndClosesThePopup() throws Exception {
        AutoCompleteComboBox<String> combo = Fx.call(() -> fruits(new AutoCompleteComboBox<>()));
        show(combo);

        // F4 is not one of the keys the skin's filter takes from the editor, so it travels the
        // usual event path.
        Fx.type(KeyCode.F4);
        assertTrue(combo.isShowing());
        Fx.type(KeyCode.F4);
        assertFalse(combo.isShowing());
    }

    @Test
    void aTextAreaEditorLeavesTheListKeysToTheCombo() throws Exception {
        AutoCompleteComboBox<String> combo = Fx.call(() -> fruits(new AutoCompleteComboBox<>()));
        show(combo);
        Fx.run(() -> {
            // Replacing the editor makes the skin attach the new one as the combo's child, which
            // is checked below.
            AutoCompleteComboBox.withTextAreaEditor(combo);
            combo.getEditor().requestFocus();
        });
        Fx.settle();
        assertTrue(combo.getEditor() instanceof TextArea && combo.getEditor().getParent() == combo);

        // "p" keeps all three fruits. DOWN three times reaches Pineapple, UP goes back to Grape,
        // and ENTER selects it. Since the popup is showing, the skin consumes these keys before
        // the TextArea sees them, so no newline enters the text.
        Fx.type(KeyCode.P, KeyCode.DOWN, KeyCode.DOWN, KeyCode.DOWN, KeyCode.UP, KeyCode.ENTER);
        assertEquals("Grape", combo.getValue());
        assertEquals("Grape", combo.getEditor().getText());
    }

    @Test
    void aCustomFilterAndDisplayableItemsAndAClickOnARow() throws Exception {
        Fruit apple = new Fruit("Apple", "A1");
        Fruit grape = new Fruit("Grape", "G7");
        AutoCompleteComboBox<Fruit> combo = Fx.call(() -> new AutoCompleteComboBox<>(FXCollections.observableArrayList(apple, grape)));
        // The filter matches on the code rather than the shown name, so "7" keeps only the fruit
        // coded G7.
        combo.setDataFilter((fruit, text) -> fruit.code.contains(text));
        ListView<Fruit> list = show(combo);

        Fx.type(KeyCode.DIGIT7);
        assertEquals(List.of(grape), list.getItems());
        // The cells are looked up on the FX thread, taking the one whose item is grape.
        ListCell<?> row = Fx.call(() -> list.lookupAll(".list-cell").stream().map(node -> (ListCell<?>) node)
                .filter(cell -> cell.getItem() == grape).findFirst().get());
        // The default cell shows a Displayable item through getDisplayValue.
        assertEquals("Grape", row.getText());

        // The skin's click handler on a filled cell selects its item and closes the popup.
        Fx.click(row);
        assertSame(grape, combo.getValue());
        assertEquals("Grape", combo.getEditor().getText());
        assertFalse(combo.isShowing());
    }

    @Test
    void thePlaceholderShowsWhenNothingMatches() throws Exception {
        AutoCompleteComboBox<String> combo = Fx.call(() -> fruits(new AutoCompleteComboBox<>()));
        Label placeholder = Fx.call(() -> new Label("No fruit"));
        combo.setPlaceholder(placeholder);
        ListView<String> list = show(combo);

        Fx.type(KeyCode.X);
        assertTrue(list.getItems().isEmpty());
        // With no item left, the list shows the combo's placeholder inside the popup, in the same
        // scene as the list.
        assertTrue(placeholder.isVisible() && placeholder.getScene() == list.getScene());
    }

    private static class Fruit implements Displayable {

        private final String name;
        private final String code;

        Fruit(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String getDisplayValue() {
            return name;
        }
    }
}
