/*
 * Holds a message together with the view and the optional node it came from, all set once in the
 * constructor. JfxMessages builds one per added message, stores it, and fires it as the event
 * payload; a null node marks a global message.
 */
package com.ralvanex.jfx.message;

import com.ralvanex.jfx.bind.View;

import java.beans.ConstructorProperties;

import javafx.scene.Node;

@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public class JfxMessageContext {

    private View view;
    private Node node;
    private JfxMessage message;

    @ConstructorProperties({"view", "node", "message"})
    public JfxMessageContext(View view, Node node, JfxMessage message) {
        this.view = view;
        this.node = node;
        this.message = message;
    }

    public View getView() {
        return view;
    }

    public Node getNode() {
        return node;
    }

    public JfxMessage getMessage() {
        return message;
    }

}
