/*
 * Callback that receives the clicked marker as an untyped object.
 */
package com.ralvanex.jfx.map.event;

public interface MarkerListener {
    public void markerClicked(Object marker);
}
