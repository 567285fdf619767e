/*
 * Single yes-or-no query that a caller checks before navigating away.
 */
package com.ralvanex.jfx.navigation;

public interface NavigationConfirmation {
    public boolean canNavigateAway();
}
