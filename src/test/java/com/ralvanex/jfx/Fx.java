/*
 * Starts the JavaFX platform on the first call, then runs each callable on the FX thread and
 * blocks the test thread for its result, for at most ten seconds. show, type and click are built
 * on run, and each ends with settle, so their effects can be asserted right after. A single Robot,
 * made on the FX thread, is shared by every call.
 */
package com.ralvanex.jfx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

/**
 * Runs test code on the JavaFX thread of the headless toolkit, and types and clicks as a user
 * does.
 */
public final class Fx {

    /**
     * Null until the first call; once it is set, the platform counts as started.
     */
    private static Robot robot;

    private Fx() {
    }

    public static <V> V call(Callable<V> callable) throws Exception {
        if (robot == null) {
            CompletableFuture<Void> started = new CompletableFuture<>();
            Platform.startup(() -> started.complete(null));
            // Platform.startup runs its runnable once the toolkit is up, so this wait blocks until
            // the toolkit can take work.
            started.get(10, TimeUnit.SECONDS);
            // Without this, closing the last stage would end the platform, and later tests could
            // not start it again.
            Platform.setImplicitExit(false);
            // JavaFX requires a Robot to be made on the FX thread.
            robot = onFxThread(Robot::new);
        }
        return onFxThread(callable);
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    public static void show(Parent root) throws Exception {
        run(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 300, 300));
            stage.show();
        });
        settle();
    }

    /** Presses and releases each key in turn on the focused node. */
    public static void type(KeyCode... keys) throws Exception {
        for (KeyCode key : keys) {
            run(() -> robot.keyType(key));
        }
        settle();
    }

    public static void click(Node node) throws Exception {
        run(() -> {
            // The node's bounds in screen coordinates, which are what the robot moves in; the
            // click lands at their centre.
            Bounds bounds = node.localToScreen(node.getLayoutBounds());
            robot.mouseMove(bounds.getCenterX(), bounds.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
        settle();
    }

    /** Waits until the toolkit has handled the events and laid out the scenes. */
    public static void settle() throws Exception {
        // Three rounds of a 50 ms sleep followed by an empty run. Each run returns only after the
        // events queued before it have been handled.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(50);
            run(() -> { });
        }
    }

    private static <V> V onFxThread(Callable<V> callable) throws Exception {
        CompletableFuture<V> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Throwable is caught so that assertion errors raised on the FX thread also reach
                // the test, where get rethrows them wrapped in an ExecutionException.
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }
}
