/*
 * Checks ScreensController navigation with two screens whose controllers record each hook call in
 * a shared list, in call order. One test moves from the first screen to the second and checks the
 * order of the hooks and the node shown. The other checks that a refusing screen and an unknown
 * name each return false, and leave the first screen shown with no further hook called.
 */
package com.ralvanex.jfx.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.jfx.navigation.NavigationConfirmation;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;

import org.junit.jupiter.api.Test;

class ScreensControllerTest {

    private final List<String> calls = new ArrayList<>();
    private final ScreensController pane = new ScreensController();
    private final Group firstNode = new Group();
    private final Group secondNode = new Group();
    private final Screen first = new Screen("first");

    /**
     * JUnit makes a new instance for each test method, so every test starts with both screens
     * added and an empty calls list.
     */
    ScreensControllerTest() {
        pane.addScreen("first", firstNode, first);
        pane.addScreen("second", secondNode, new Screen("second"));
    }

    @Test
    void movingToTheNextScreenRunsTheHooksInOrderAndShowsIt() {
        assertSame(pane, first.getScreensController());
        // No screen is current yet, so only "first arrival" is recorded.
        assertTrue(pane.setScreen("first"));
        assertTrue(pane.setScreen("second"));
        assertEquals(List.of("first arrival", "first departure", "second arrival"), calls);
        assertEquals(List.of(secondNode), pane.getChildren());
    }

    @Test
    void aRefusingScreenOrAnUnknownNameKeepsTheCurrentScreen() {
        pane.setScreen("first");
        first.leavable = false;
        // setScreen returns before onDeparture when canNavigateAway is false, so nothing is added
        // to calls.
        assertFalse(pane.setScreen("second"));
        first.leavable = true;
        // The unknown name fails at the lookup, before the current screen is asked.
        assertFalse(pane.setScreen("third"));
        assertEquals(List.of("first arrival"), calls);
        assertEquals(List.of(firstNode), pane.getChildren());
    }

    /**
     * An inner class rather than a static one, so its hooks can add to this test's calls list.
     */
    private class Screen implements ControlledScreen, NavigationConfirmation {

        private final String name;
        private ScreensController screensController;
        private boolean leavable = true;

        Screen(String name) {
            this.name = name;
        }

        @Override
        public void setScreensController(ScreensController screenPage) {
            screensController = screenPage;
        }

        @Override
        public ScreensController getScreensController() {
            return screensController;
        }

        @Override
        public void onArrival() {
            calls.add(name + " arrival");
        }

        @Override
        public void onDeparture() {
            calls.add(name + " departure");
        }

        @Override
        public boolean canNavigateAway() {
            return leavable;
        }
    }
}
