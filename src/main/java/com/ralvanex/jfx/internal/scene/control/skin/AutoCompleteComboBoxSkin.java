package com.ralvanex.jfx.internal.scene.control.skin;

import com.ralvanex.jfx.internal.scene.control.behavior.AutoCompleteComboBoxBehavior;
import com.ralvanex.jfx.scene.control.AutoCompleteComboBox;
import com.ralvanex.util.formatting.Displayable;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PopupControl;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Skinnable;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

/**
 * Skin of AutoCompleteComboBox: the editor, an arrow button, and a popup list of the items that
 * the combo's DataFilter accepts for the editor's text. Typing opens the popup, and the keys that
 * move in the list and select from it are the behavior's.
 */
public class AutoCompleteComboBoxSkin<T> extends SkinBase<AutoCompleteComboBox<T>> {

    /**
     * This is both the fixed cell height and the row height in the popup height, so the two always
     * agree.
     */
    private static final double ROW_HEIGHT = 24;

    /**
     * The keys of the behavior's bindings, each with the event type it is bound on. While the
     * popup shows, the editor gets none of their events, and the bound ones go to the combo.
     */
    private static final Map<KeyCode, EventType<KeyEvent>> LIST_KEYS = Map.of(
            KeyCode.UP, KeyEvent.KEY_PRESSED, KeyCode.DOWN, KeyEvent.KEY_PRESSED,
            KeyCode.ENTER, KeyEvent.KEY_RELEASED, KeyCode.TAB, KeyEvent.KEY_RELEASED);

    private final AutoCompleteComboBoxBehavior<T> behavior;
    private final StackPane arrowButton = new StackPane();
    private final ListView<T> listView = new ListView<>();
    private final PopupControl popup = new PopupControl();
    private final InvalidationListener textListener = o -> textChanged();
    private final InvalidationListener itemsListener = o -> updateItems();
    /**
     * The listeners and the filter are kept in fields so that removal gets the very instances that
     * were added.
     */
    private final EventHandler<KeyEvent> keyFilter = this::filterKey;
    private TextInputControl editor;
    /**
     * The list the itemsListener is on, compared by identity with the combo's current list.
     */
    private ObservableList<T> items;
    // While true, the editor's text is set from the value rather than typed.
    private boolean showingValue;

    public AutoCompleteComboBoxSkin(AutoCompleteComboBox<T> combo) {
        super(combo);
        behavior = new AutoCompleteComboBoxBehavior<>(combo);

        Region arrow = new Region();
        arrow.getStyleClass().add("arrow");
        arrow.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        // The behavior knows the arrow by this id: a click on it while the popup shows closes it.
        arrowButton.setId("arrow-button");
        arrowButton.getStyleClass().add("arrow-button");
        arrowButton.getChildren().add(arrow);
        arrowButton.addEventHandler(MouseEvent.MOUSE_ENTERED, behavior::mouseEntered);
        arrowButton.addEventHandler(MouseEvent.MOUSE_EXITED, behavior::mouseExited);

        listView.setFocusTraversable(false);
        listView.setCellFactory(this::createCell);
        listView.placeholderProperty().bind(combo.placeholderProperty());
        // visibleRowCount rows of a fixed height, and the list's border of one pixel above and below
        listView.setFixedCellSize(ROW_HEIGHT);
        // For example, 10 visible rows give 10 * 24 + 2 = 242 pixels.
        listView.prefHeightProperty().bind(combo.visibleRowCountProperty().multiply(ROW_HEIGHT).add(2));
        // The popup shows only the listView, and disposing it does nothing because the listView
        // belongs to this skin.
        popup.setSkin(new Skin<Skinnable>() {
            @Override
            public Skinnable getSkinnable() {
                return popup;
            }

            @Override
            public Node getNode() {
                return listView;
            }

            @Override
            public void dispose() {
            }
        });
        popup.setAutoHide(true);
        popup.setOnAutoHide(e -> behavior.onAutoHide(popup));

        registerChangeListener(combo.editorProperty(), o -> setEditor(combo.getEditor()));
        registerChangeListener(combo.valueProperty(), o -> showValue());
        registerChangeListener(combo.showingProperty(), o -> showingChanged());
        registerChangeListener(combo.dataFilterProperty(), o -> updateItems());
        registerChangeListener(combo.cellFactoryProperty(), o -> listView.setCellFactory(this::createCell));
        // Focus on the combo is passed to the editor, so typed keys reach the editor and its
        // keyFilter.
        registerChangeListener(combo.focusedProperty(), o -> {
            if (combo.isFocused()) {
                editor.requestFocus();
            }
        });
        // This runs last, because showValue and updateItems in it need the listView and the
        // listeners set up above. The editor must not be null.
        setEditor(combo.getEditor());
    }

    public ListView<T> getListView() {
        return listView;
    }

    /**
     * Shows in the list the items that the combo's DataFilter accepts for the editor's text, in
     * their order.
     */
    public void updateItems() {
        AutoCompleteComboBox<T> combo = getSkinnable();
        // When the combo's list has been replaced, the listener moves to the new list, so the old
        // one no longer calls back.
        if (items != combo.getItems()) {
            if (items != null) {
                items.removeListener(itemsListener);
            }
            items = combo.getItems();
            if (items != null) {
                items.addListener(itemsListener);
            }
        }
        String text = editor.getText();
        // With no list, the popup is empty. Otherwise each item is tested against the editor's
        // text and keeps its order.
        listView.getItems().setAll(items == null ? Collections.emptyList()
                : items.stream().filter(item -> combo.getDataFilter().matches(item, text)).collect(Collectors.toList()));
        // With no item in focus, the first DOWN highlights the first item and the first UP the last.
        listView.getFocusModel().focus(-1);
    }

    @Override
    public void dispose() {
        detachEditor();
        if (items != null) {
            items.removeListener(itemsListener);
        }
        popup.hide();
        behavior.dispose();
        super.dispose();
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The arrow takes its preferred width at the full height, and the editor gets the rest.
        // For example, w = 200 with a 20-pixel arrow gives the editor 180 at x and puts the arrow
        // at x + 180.
        double arrowWidth = snapSizeX(arrowButton.prefWidth(h));
        editor.resizeRelocate(x, y, w - arrowWidth, h);
        arrowButton.resizeRelocate(x + w - arrowWidth, y, arrowWidth, h);
    }

    @Override
    protected double computePrefWidth(double height, double top, double right, double bottom, double left) {
        return left + editor.prefWidth(height) + arrowButton.prefWidth(height) + right;
    }

    @Override
    protected double computePrefHeight(double width, double top, double right, double bottom, double left) {
        // The taller of the editor and the arrow sets the height.
        return top + Math.max(editor.prefHeight(width), arrowButton.prefHeight(width)) + bottom;
    }

    private void setEditor(TextInputControl newEditor) {
        // The old editor must be detached, or its text and key events would still drive this skin.
        if (editor != null) {
            detachEditor();
        }
        editor = newEditor;
        editor.textProperty().addListener(textListener);
        editor.addEventFilter(KeyEvent.ANY, keyFilter);
        // setAll removes the old editor from the combo's children.
        getChildren().setAll(editor, arrowButton);
        showValue();
        updateItems();
    }

    private void detachEditor() {
        editor.textProperty().removeListener(textListener);
        editor.removeEventFilter(KeyEvent.ANY, keyFilter);
    }

    private void showValue() {
        T value = getSkinnable().getValue();
        // The flag stops textChanged from opening the popup. The list is still filtered by the new
        // text.
        showingValue = true;
        editor.setText(value == null ? "" : displayText(value));
        // This moves the caret to the end of the shown text.
        editor.end();
        showingValue = false;
    }

    private void textChanged() {
        updateItems();
        // Only typed text opens the popup.
        if (!showingValue) {
            getSkinnable().show();
        }
    }

    private void showingChanged() {
        AutoCompleteComboBox<T> combo = getSkinnable();
        if (combo.isShowing()) {
            double width = combo.getPrefListViewWidth();
            // A positive preferred list width wins; otherwise the popup is as wide as the combo.
            listView.setPrefWidth(width > 0 ? width : combo.getWidth());
            // The popup opens at the combo's bottom-left corner, in screen coordinates.
            Point2D below = combo.localToScreen(0, combo.getHeight());
            popup.show(combo.getScene().getWindow(), below.getX(), below.getY());
        } else {
            popup.hide();
            // On closing, the editor goes back to the value's text, which drops typed text that
            // was not chosen.
            showValue();
        }
    }

    private void filterKey(KeyEvent e) {
        AutoCompleteComboBox<T> combo = getSkinnable();
        EventType<KeyEvent> boundType = LIST_KEYS.get(e.getCode());
        // Keys not in LIST_KEYS, and every key while the popup is hidden, reach the editor
        // untouched.
        if (boundType == null || !combo.isShowing()) {
            return;
        }
        // All event types of a list key are consumed, so the editor neither moves its caret nor
        // inserts the key. Only the bound type is passed on.
        e.consume();
        if (e.getEventType() == boundType) {
            // The copy has the combo as both source and target, so the behavior's bindings handle
            // it as the combo's own event.
            combo.fireEvent(e.copyFor(combo, combo));
            // ENTER and TAB end the choice, also when the item was the combo's value already.
            if (boundType == KeyEvent.KEY_RELEASED) {
                combo.hide();
            }
        }
    }

    private ListCell<T> createCell(ListView<T> list) {
        Callback<ListView<T>, ListCell<T>> cellFactory = getSkinnable().getCellFactory();
        // A combo cell factory replaces the default cell, which shows displayText and no text when
        // empty.
        ListCell<T> cell = cellFactory != null ? cellFactory.call(list) : new ListCell<T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? null : displayText(item));
            }
        };
        // The click handler is added to every cell, including custom ones. Empty cells ignore the
        // click.
        cell.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            if (!cell.isEmpty()) {
                // The item is selected before hiding, so the editor shows the new value once the
                // popup closes.
                getSkinnable().getSelectionModel().select(cell.getItem());
                getSkinnable().hide();
            }
        });
        return cell;
    }

    private static String displayText(Object item) {
        // A Displayable gives its own text; anything else goes through String.valueOf.
        return item instanceof Displayable ? ((Displayable) item).getDisplayValue() : String.valueOf(item);
    }

    /**
     * The combo's default editor.
     */
    public static class FakeFocusTextField extends TextField {
    }
}
