/*
 * Keyboard handling for an auto-complete combo box. A static table binds UP and DOWN presses and
 * ENTER and TAB releases to action names, and the constructor installs each binding in the base
 * input map. When a key fires, callAction turns its name into a method call. Each selection method
 * works on the skin's list view, and only when the skin is an AutoCompleteComboBoxSkin. Arrow keys
 * move the list selection while the popup shows. ENTER copies the list's selected item into the
 * combo and refocuses it. TAB copies a non-null item, then hides the popup and moves focus on.
 */
package com.ralvanex.jfx.internal.scene.control.behavior;

import com.ralvanex.jfx.internal.scene.control.skin.AutoCompleteComboBoxSkin;
import com.ralvanex.jfx.scene.control.AutoCompleteComboBox;
import com.sun.javafx.scene.control.behavior.ComboBoxBaseBehavior;
import com.sun.javafx.scene.control.behavior.FocusTraversalInputMap;
import com.sun.javafx.scene.control.inputmap.InputMap;
import com.sun.javafx.scene.control.inputmap.KeyBinding;
import com.sun.javafx.scene.traversal.Direction;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.Skin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCompleteComboBoxBehavior<T> extends ComboBoxBaseBehavior<T> {

    private static final Logger log = LoggerFactory.getLogger(AutoCompleteComboBoxBehavior.class);

    /**
     * Static and shared by every instance, so it is filled once and never changes per combo.
     * LinkedHashMap keeps insertion order, so the constructor installs mappings in the order the
     * static block puts them.
     */
    protected static final Map<KeyBinding, String> AUTO_COMBO_BINDINGS = new LinkedHashMap<>();
    
    private static final String SELECT_PREVIOUS_ACTION = "selectPrevious";
    private static final String SELECT_NEXT_ACTION = "selectNext";
    private static final String TOGGLE_POPUP_ACTION = "togglePopup";
    private static final String SELECT_ACTION = "select";
    private static final String SELECT_AND_TRAVERSE_ACTION = "selectAndTraverse";

    static {
        AUTO_COMBO_BINDINGS.put(new KeyBinding(KeyCode.UP,KeyEvent.KEY_PRESSED),SELECT_PREVIOUS_ACTION);
        AUTO_COMBO_BINDINGS.put(new KeyBinding(KeyCode.DOWN,KeyEvent.KEY_PRESSED),SELECT_NEXT_ACTION);
        AUTO_COMBO_BINDINGS.put(new KeyBinding(KeyCode.ENTER,KeyEvent.KEY_RELEASED),SELECT_ACTION);
        AUTO_COMBO_BINDINGS.put(new KeyBinding(KeyCode.TAB,KeyEvent.KEY_RELEASED),SELECT_AND_TRAVERSE_ACTION);
    }
    
    /**
     * Kept with its own type so the action methods can reach getSkin, getEditor and the typed
     * selection model without casting the base control.
     */
    final AutoCompleteComboBox<T> combo;

    public AutoCompleteComboBoxBehavior(AutoCompleteComboBox<T> combo) {
        super(combo);
        this.combo = combo;
        // The base maps ENTER released itself, and a key that is mapped already is not mapped again.
        AUTO_COMBO_BINDINGS.forEach((binding, actionName) -> {
            removeMapping(binding);
            // Every key routes through callAction by name, so a subclass that overrides callAction
            // changes what all four keys do.
            addDefaultMapping(new InputMap.KeyMapping(binding, e -> callAction(actionName)));
        });
    }
    
    /**
     * A null list selection model returns before the popup is hidden, so the focus then stays
     * where it is. A null selected item leaves the combo's selection unchanged, unlike select.
     */
    public void selectAndTraverse() {
        final Skin<?> skin = combo.getSkin();
        if (skin instanceof AutoCompleteComboBoxSkin) {
            final AutoCompleteComboBoxSkin comboSkin = (AutoCompleteComboBoxSkin) skin;
            final MultipleSelectionModel selectionModel = comboSkin.getListView().getSelectionModel();
            log.trace("selectionModel={}", selectionModel);
        
            if (selectionModel == null) {
                return;
            }
            // The list's selection model is raw, so the item comes back as Object and is cast
            // unchecked to T.
            final T item = (T) selectionModel.getSelectedItem();
            if (item != null) {
                combo.getSelectionModel().select(item);
            }
        }
        
        // When the popup is closed, a TAB release does no traversal here and leaves focus to other
        // handling.
        if (combo.isShowing()) {
            hide();
            // The focus is in the editor: the next node after the combo itself would be the editor.
            FocusTraversalInputMap.traverse(combo.getEditor(), Direction.NEXT);
        }
    }
    
    /**
     * Unlike the arrow actions, this runs whether or not the popup is showing. The list's selected
     * item is passed on even when it is null.
     */
    public void select() {
        final Skin<?> skin = combo.getSkin();
        log.debug("select skin= {}", skin);
        log.debug("skin instance of ACCBS= {}", skin instanceof AutoCompleteComboBoxSkin);
        log.debug("skin assignable of ACCBS= {}", skin.getClass().isAssignableFrom(AutoCompleteComboBoxSkin.class));
        if (skin instanceof AutoCompleteComboBoxSkin) {
            final AutoCompleteComboBoxSkin comboSkin = (AutoCompleteComboBoxSkin) skin;
            final MultipleSelectionModel selectionModel = comboSkin.getListView().getSelectionModel();
            log.trace("selectionModel={}", selectionModel);
        
            if (selectionModel == null) {
                return;
            }
            final T item = (T) selectionModel.getSelectedItem();
            log.trace("selecting item= {}", item);
            combo.getSelectionModel().select(item);
            // Focus goes back to the combo after the list picks an item.
            combo.requestFocus();
        }
    }
    
    /**
     * UP moves the list selection only while the popup shows. With the popup closed, or with
     * another skin, the key does nothing here.
     */
    public void selectPrevious() {
        final Skin<?> skin = combo.getSkin();
        if (combo.isShowing() && skin instanceof AutoCompleteComboBoxSkin) {
            final AutoCompleteComboBoxSkin comboSkin = (AutoCompleteComboBoxSkin) skin;
            final MultipleSelectionModel selectionModel = comboSkin.getListView().getSelectionModel();
            log.trace("selectionModel={}", selectionModel);
        
            if (selectionModel == null) {
                return;
            }
        
            selectionModel.selectPrevious();
        }
    }
    
    /**
     * Mirrors selectPrevious: DOWN moves the list selection forward only while the popup shows.
     */
    public void selectNext() {
        final Skin<?> skin = combo.getSkin();
        if (combo.isShowing() && skin instanceof AutoCompleteComboBoxSkin) {
            final AutoCompleteComboBoxSkin comboSkin = (AutoCompleteComboBoxSkin) skin;
            final MultipleSelectionModel selectionModel = comboSkin.getListView().getSelectionModel();
            log.trace("selectionModel={}", selectionModel);
        
            if (selectionModel == null) {
                return;
            }
            selectionModel.selectNext();
        }
    }

    
    /**
     * Action names not handled here, such as the toggle-popup name, are only logged: the base
     * behavior maps its own keys.
     */
    protected void callAction(String actionName) {
        log.trace("calling action={}", actionName);
        // The switch compares strings, so a name reaches a method only if it equals one of the
        // four bound constants.
        switch (actionName) {
            case SELECT_PREVIOUS_ACTION: selectPrevious(); break;
            case SELECT_NEXT_ACTION: selectNext(); break;
            case SELECT_ACTION: select(); break;
            case SELECT_AND_TRAVERSE_ACTION: selectAndTraverse(); break;
            
            default: log.debug("no action named {}", actionName); break;
        }
    }
    
    
    
}
