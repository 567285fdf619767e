/*
 * Validates a typed key, in-progress raw text and the final value, each returning a JfxMessage.
 */
package com.ralvanex.jfx.validator;

import com.ralvanex.jfx.message.JfxMessage;

public interface Validator {

    public JfxMessage validateKeyTyped(char keyTyped);
    public JfxMessage validateProgress(String currentRaw);
    public JfxMessage validateFinal(String lastValue);
}
