package com.ralvanex.jfx.bind;

/**
 * A view of the application: JfxMessages records which view a message came from.
 */
public interface View {
}
