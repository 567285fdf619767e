/*
 * Event payload naming the node whose messages JfxMessages has just cleared; it is fired only when
 * that node had messages.
 */
package com.ralvanex.jfx.message;

import java.beans.ConstructorProperties;

import javafx.scene.Node;

@SuppressWarnings("checkstyle:HideUtilityClassConstructor")
public class JfxMessageClearContext {

    private Node node;

    @ConstructorProperties({"node"})
    public JfxMessageClearContext(Node node) {
        this.node = node;
    }
    public Node getNode() {
        return node;
    }
}
