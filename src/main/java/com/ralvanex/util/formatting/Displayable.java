package com.ralvanex.util.formatting;

/**
 * An object that has a text of its own to be shown to the user.
 */
public interface Displayable {

    /**
     * Returns the text AutoCompleteComboBoxSkin shows for the item instead of String.valueOf.
     */
    String getDisplayValue();
}
