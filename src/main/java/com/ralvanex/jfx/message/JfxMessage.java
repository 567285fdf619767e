package com.ralvanex.jfx.message;

/**
 * A message for the user.
 */
public class JfxMessage {

    private final String text;

    /**
     * The text is stored as given; null is not refused here.
     */
    public JfxMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
