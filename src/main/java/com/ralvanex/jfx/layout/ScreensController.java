package com.ralvanex.jfx.layout;

import com.ralvanex.jfx.navigation.NavigationConfirmation;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * The pane that holds the screens and shows one of them at a time. Each screen's controller gets
 * this pane injected, and is asked and told when the pane moves between screens.
 */
public class ScreensController extends StackPane {

    private final Map<String, Node> screens = new HashMap<>();
    private final Map<String, ControlledScreen> controllers = new HashMap<>();
    private ControlledScreen current;

    public void addScreen(String name, Node screen, ControlledScreen controller) {
        // The controller gets this pane before it is stored. A name added again replaces its
        // earlier screen and controller.
        controller.setScreensController(this);
        screens.put(name, screen);
        controllers.put(name, controller);
    }

    /**
     * Shows the named screen. The current screen is left only when its controller, if it is a
     * NavigationConfirmation, allows it.
     *
     * @return true when the named screen is shown
     */
    public boolean setScreen(String name) {
        Node screen = screens.get(name);
        // The name is checked first, so an unknown name never asks the current screen.
        if (screen == null) {
            return false;
        }
        if (current instanceof NavigationConfirmation && !((NavigationConfirmation) current).canNavigateAway()) {
            return false;
        }
        // Departure runs while the old screen is still shown. Showing the same screen again runs
        // departure and arrival on one controller.
        if (current != null) {
            current.onDeparture();
        }
        getChildren().setAll(screen);
        current = controllers.get(name);
        current.onArrival();
        return true;
    }
}
