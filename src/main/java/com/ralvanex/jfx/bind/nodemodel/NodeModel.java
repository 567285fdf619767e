package com.ralvanex.jfx.bind.nodemodel;

/**
 * A node that tells which of its properties holds its model value.
 */
public interface NodeModel<N, P> {

    /**
     * Returns the property of the given node that holds its model value.
     */
    P getNodeModelValueProperty(N node);
}
