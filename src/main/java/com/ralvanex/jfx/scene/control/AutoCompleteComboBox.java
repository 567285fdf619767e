/*
 * Editable combo control that keeps its value and its single-selection model in step over an
 * observable item list, with a pluggable text filter and a replaceable text editor. When the value
 * changes, it is looked up in the items and its index is selected. When the model's index changes,
 * the item at that index becomes the selected item, and the selected-item listener writes that
 * item back as the value. The block flag stops the index-to-item copy while clearSelection runs.
 * Replacing the item list asks an attached AutoCompleteComboBoxSkin to refresh, and the editor,
 * placeholder and list-width properties are created on first use.
 */
package com.ralvanex.jfx.scene.control;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;
import com.ralvanex.jfx.internal.scene.control.skin.AutoCompleteComboBoxSkin;
import com.ralvanex.util.formatting.Displayable;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An editable autocomplete combo box built directly on ComboBoxBase. The items
 * shown are filtered with a DataFilter, and a TextArea can be used as editor
 * instead of the default text field.
 */
@SuppressWarnings({"checkstyle:FinalClass", "checkstyle:DesignForExtension"})
@DefaultProperty("items")
public class AutoCompleteComboBox<T> extends ComboBoxBase<T> implements NodeModel<AutoCompleteComboBox, Property> {

    private static final Logger log = LoggerFactory.getLogger(AutoCompleteComboBox.class);
    // Added in the constructor so that stylesheet rules can target this control.
    private static final String DEFAULT_STYLE_CLASS = "autocomplete-combo-box";

    /**
     * items
     */
    private final ObjectProperty<ObservableList<T>> items = new SimpleObjectProperty<ObservableList<T>>(this, "items") {

        // Runs when the list reference is replaced, not when elements inside the list change.
        // Until a skin of this type is set, as during construction, nothing is refreshed.
        @Override
        protected void invalidated() {
            if (getSkin() instanceof AutoCompleteComboBoxSkin) {
                AutoCompleteComboBoxSkin skin = (AutoCompleteComboBoxSkin) getSkin();
                skin.updateItems();
            }
        }
    };

    /**
     * cellFactory
     */
    private final ObjectProperty<Callback<ListView<T>, ListCell<T>>> cellFactory = new SimpleObjectProperty<>(this, "cellFactory");

    /**
     * datafilter property.
     */
    private final ObjectProperty<DataFilter<T>> dataFilter = new SimpleObjectProperty(this, "filter");

    // Defaults to 10, and nothing in this class reads it besides its accessors.
    private final IntegerProperty visibleRowCount = new SimpleIntegerProperty(this, "visibleRowCount", 10);

    /**
     * placeholder property.
     */
    private ObjectProperty<Node> placeholder;

    /**
     * The selection model
     */
    private final ObjectProperty<SingleSelectionModel<T>> selectionModel = new SimpleObjectProperty<SingleSelectionModel<T>>() {

        // The model the item listener is attached to now, kept so the next change can detach it
        // from exactly that model.
        private SingleSelectionModel<T> oldSm;

        // Moves selectedItemListener from the old model to the new one, so only the current model
        // drives the value. The first run comes from init() in the constructor, after field
        // initializers, so the listener is already non-null.
        @Override
        protected void invalidated() {
            super.invalidated();
            SingleSelectionModel<T> sm = get();

            // A null model is allowed. The item listener leaves the previous model and is
            // attached only to a non-null model.
            if (oldSm != null) {
                oldSm.selectedItemProperty().removeListener(selectedItemListener);
            }
            oldSm = sm;
            if (sm != null) {
                sm.selectedItemProperty().addListener(selectedItemListener); // we listen to the model changes
            }
        }

    };

    // Created lazily, so until then getPrefListViewWidth reports -1 instead of the property's
    // default of 0.
    private DoubleProperty prefListViewWidth;

    // =========================================================================
    // fields etc.
    private TextField textField;
    // Created lazily in editorProperty() together with the default text field.
    private ReadOnlyObjectWrapper<TextInputControl> editor;
    // True only inside clearSelection, so the model's index listener does not copy an item while
    // the selection is being cleared.
    private boolean block = false;

    // =========================================================================
    // listeners
    private final InvalidationListener selectedItemListener = o -> {
        // Selection-to-value half of the sync: it reads the selected item from the current model
        // and makes it the combo's value.
        log.trace("invalidated");
        T item = getSelectionModel().getSelectedItem();
        updateValue(item);
    };

    public AutoCompleteComboBox() {
        // Starts from a fresh, empty observable list.
        this(FXCollections.<T>observableArrayList());
    }

    public AutoCompleteComboBox(ObservableList<T> items) {
        getStyleClass().add(DEFAULT_STYLE_CLASS);
        // getSkin() is still null here, so the items property only stores the list.
        setItems(items);
        setEditable(true);
        // Installs the default filter and selection model. Setting the model attaches
        // selectedItemListener.
        init();
        initListeners();
    }

    private void init() {
        setDataFilter(new DefaultDataFilter<>());
        setSelectionModel(new AutoComboBoxSelectionModel<>(this));
    }

    private void initListeners() {
        // Value-to-selection half of the sync. After select(index), the model's index listener
        // copies the item, and selectedItemListener sets the value to that item, which equals the
        // current value, so the round trip stops there.
        valueProperty().addListener((ov, oldValue, newValue) -> {
            log.trace("valueChanged oldValue={} newValue={}", oldValue, newValue);

            // With no list there is nothing to look up, so the current selection is kept.
            if (getItems() == null) {
                return;
            }
            SelectionModel sm = getSelectionModel();
            int index = getItems().indexOf(newValue);
            log.trace("index= {}", index);
            // indexOf uses equals. With items [a, b, c] and value b, index 1 is selected. A value
            // not in the list, or a null model, keeps the previous selection.
            if (index != -1 && sm != null) {
                sm.select(index);
            }
        });
    }

    public final void setItems(ObservableList<T> value) {
        // Replacing the list fires the items property's skin refresh.
        itemsProperty().set(value);
    }

    public final ObservableList<T> getItems() {
        return items.get();
    }

    public ObjectProperty<ObservableList<T>> itemsProperty() {
        return items;
    }

    public final void setCellFactory(Callback<ListView<T>, ListCell<T>> value) {
        cellFactoryProperty().set(value);
    }

    public final Callback<ListView<T>, ListCell<T>> getCellFactory() {
        return cellFactoryProperty().get();
    }

    public ObjectProperty<Callback<ListView<T>, ListCell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    public final void setDataFilter(DataFilter<T> value) {
        dataFilterProperty().set(value);
    }

    public final DataFilter<T> getDataFilter() {
        return dataFilterProperty().get();
    }

    public ObjectProperty<DataFilter<T>> dataFilterProperty() {
        return dataFilter;
    }

    public final void setVisibleRowCount(int value) {
        visibleRowCount.set(value);
    }

    public final int getVisibleRowCount() {
        return visibleRowCount.get();
    }

    public final IntegerProperty visibleRowCountProperty() {
        return visibleRowCount;
    }

    public final ObjectProperty<Node> placeholderProperty() {
        // Created on first access. getPlaceholder does not create it and returns null until then.
        if (placeholder == null) {
            placeholder = new SimpleObjectProperty<>(this, "placeholder");
        }
        return placeholder;
    }

    public final void setPlaceholder(Node node) {
        placeholderProperty().set(node);
    }

    public final Node getPlaceholder() {
        return placeholder == null ? null : placeholder.get();
    }

    public final ObjectProperty<SingleSelectionModel<T>> selectionModelProperty() {
        return selectionModel;
    }

    public final SingleSelectionModel<T> getSelectionModel() {
        return selectionModel.get();
    }

    public final void setSelectionModel(SingleSelectionModel<T> value) {
        selectionModel.set(value);
    }

    public final void clearSelection() {
        log.trace("clearSelection");
        // Raising block stops the index listener from copying the item at the cleared index into
        // the selected item while the model clears.
        block = true;
        selectionModel.get().clearSelection();
        block = false;
    }

    public final DoubleProperty prefListViewWidthProperty() {
        if (prefListViewWidth == null) {
            prefListViewWidth = new SimpleDoubleProperty(this, "prefListViewWidth");
        }
        return prefListViewWidth;
    }

    public final double getPrefListViewWidth() {
        // Example: this returns -1 before the property is first requested, and 0 after
        // prefListViewWidthProperty() is called without a set.
        return prefListViewWidth == null ? -1 : prefListViewWidth.get();
    }

    public final void setPrefListViewWidth(double value) {
        prefListViewWidthProperty().set(value);
    }

    public final TextInputControl getEditor() {
        return editorProperty().get();
    }

    public final void setEditor(TextInputControl tic) {
        // Forces lazy creation so that editor is non-null; the default text field is created and
        // then replaced by tic at once.
        editorProperty();

        editor.set(tic);
    }

    public final ReadOnlyObjectProperty<TextInputControl> editorProperty() {
        if (editor == null) {
            // The first access installs a FakeFocusTextField as the default editor. textField
            // keeps that reference even after setEditor replaces it.
            editor = new ReadOnlyObjectWrapper<TextInputControl>(this, "editor");
            textField = new AutoCompleteComboBoxSkin.FakeFocusTextField();
            editor.set(textField);
        }
        // Callers get the read-only view, so only setEditor can change the editor.
        return editor.getReadOnlyProperty();
    }

    @Override
    public Property getNodeModelValueProperty(AutoCompleteComboBox node) {
        return valueProperty();
    }

    public String getUserAgentStylesheet() {
        // Built from the runtime class name, so a subclass named MyCombo would load MyCombo.css
        // from the same folder.
        return "/com/ralvanex/jfx/internal/scene/control/" + this.getClass().getSimpleName() + ".css";
    }

    private void updateValue(T item) {
        log.trace("combo updateValue={}", item);
        setValue(item);
    }

    // =========================================================================
    // internal classes
    private class AutoComboBoxSelectionModel<T> extends SingleSelectionModel<T> {

        private final AutoCompleteComboBox<T> combo;

        @SuppressWarnings("LeakingThisInConstructor")
        public AutoComboBoxSelectionModel(AutoCompleteComboBox<T> combo) {
            Validate.notNull(combo, "Combo cant be null.");
            this.combo = combo;

            // Mirrors every index change, for example select(1), into the selected item through
            // getModelItem, unless the outer combo's block flag is set.
            selectedIndexProperty().addListener(o -> {
                log.trace("selectedIndex invalidated");

                if (!block) {
                    setSelectedItem(getModelItem(getSelectedIndex()));
                }

            });
        }

        @Override
        protected T getModelItem(int index) {
            ObservableList<T> items = combo.getItems();
            if (items == null) {
                return null;
            }
            if (index < 0 || index >= items.size()) {
                return null;
            }
            return items.get(index);
        }

        @Override
        protected int getItemCount() {
            ObservableList<T> items = combo.getItems();
            return items == null ? 0 : items.size();
        }

    }

    // =========================================================================
    // inner classes
    /**
     * Default filter: matches items whose display value (or toString) contains
     * the text, ignoring case.
     *
     * @param <T>
     */
    private static class DefaultDataFilter<T> implements DataFilter<T> {

        @Override
        public boolean matches(T item, String text) {
            boolean match = false;

            if (item != null) {

                if (item instanceof Displayable) {
                    log.trace("DefaultDataFilter filtering displayable={}", item);
                    Displayable displayable = (Displayable) item;
                    match = StringUtils.containsIgnoreCase(displayable.getDisplayValue(), text);
                } else {
                    log.trace("DefaultDataFilter filtering instance={}", item);
                    match = StringUtils.containsIgnoreCase(item.toString(), text);
                }
            }
            return match;
        }

    }

    /**
     * Decides whether an item matches the text typed in the editor.
     */
    @FunctionalInterface
    public static interface DataFilter<T> {

        /**
         * Returns true when item matches the typed text. The constructor installs
         * DefaultDataFilter unless it is replaced later.
         */
        boolean matches(T item, String text);

    }

// =========================================================================
// static methods
    public static <T> AutoCompleteComboBox<T> withTextArea() {
        // Builds a new combo and replaces its default text field with a wrapping TextArea that has
        // no extra style class.
        log.debug("creating with text area.");
        AutoCompleteComboBox<T> combo = new AutoCompleteComboBox<T>();

        TextArea textArea = new TextArea();
        textArea.setWrapText(true);
        combo.setEditor(textArea);

        return combo;
    }

    public static <T> void withTextAreaEditor(AutoCompleteComboBox<T> combo) {
        // Swaps the editor of an existing combo for a wrapping TextArea. Unlike withTextArea, it
        // tags the TextArea with the combo-editor style class.
        log.trace("creating with text area Editor.");

        TextArea textArea = new TextArea();
        textArea.setWrapText(true);
        textArea.getStyleClass().add("combo-editor");

        combo.setEditor(textArea);
    }

}
