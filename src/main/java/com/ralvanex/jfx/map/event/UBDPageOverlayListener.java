/*
 * Single-method callback that receives the clicked ubdPage as an object.
 */
package com.ralvanex.jfx.map.event;

@FunctionalInterface
public interface UBDPageOverlayListener {
    void ubdPageClicked(Object ubdPage);
}
