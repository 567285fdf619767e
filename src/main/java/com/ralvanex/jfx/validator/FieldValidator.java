/*
 * Checks a field's new text and returns a String result.
 */
package com.ralvanex.jfx.validator;

public interface FieldValidator {
    public String validate(String newValue);
}
