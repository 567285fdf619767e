/*
 * Starts a Weld container, takes JfxMessages from it, and builds two screens in one
 * ScreensController. The first screen holds an autocomplete combo over five fruit names, a button
 * and a label. The second is a table over the same item list, showing each name and its length.
 * The button asks the pane to move to the table. ChooseScreen, being a NavigationConfirmation,
 * refuses while the combo has no value and posts a message, which the button's handler then shows
 * in the label. The container lives as long as the stage stays shown.
 */
import com.ralvanex.jfx.bind.View;
import com.ralvanex.jfx.layout.ControlledScreen;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.jfx.message.JfxMessage;
import com.ralvanex.jfx.message.JfxMessages;
import com.ralvanex.jfx.navigation.NavigationConfirmation;
import com.ralvanex.jfx.scene.control.AutoCompleteComboBox;
import com.ralvanex.jfx.scene.control.util.ReadOnlyCellValueFactory;

import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * A short program that uses the library: a fruit is chosen in an autocomplete combo box on the
 * first screen, and the second screen shows a table. See the README for how to start it.
 */
public class Example extends Application {

    public static void main(String[] args) {
        launch(Example.class, args);
    }

    @Override
    public void start(Stage stage) {
        // The container must be up before select can hand out the JfxMessages bean.
        WeldContainer container = new Weld().initialize();
        JfxMessages messages = container.select(JfxMessages.class).get();
        // Shuts the container down when the window is hidden, so it ends with the window.
        stage.setOnHidden(e -> container.shutdown());

        AutoCompleteComboBox<String> combo = new AutoCompleteComboBox<>(
                FXCollections.observableArrayList("Apple", "Banana", "Grape", "Orange", "Pineapple"));
        Label label = new Label();
        Button next = new Button("Show the table");
        ChooseScreen chooser = new ChooseScreen(messages, combo);

        TableColumn<String, String> fruit = new TableColumn<>("Fruit");
        // A ReadOnlyCellValueFactory subclass maps each row item to the column's value; here the
        // row string is shown as it is.
        fruit.setCellValueFactory(new ReadOnlyCellValueFactory<String, String>() {
            @Override
            protected String getValue(String value) {
                return value;
            }
        });
        TableColumn<String, Integer> letters = new TableColumn<>("Letters");
        letters.setCellValueFactory(new ReadOnlyCellValueFactory<String, Integer>() {
            @Override
            protected Integer getValue(String value) {
                // For example, the row "Pineapple" shows 9 in this column.
                return value.length();
            }
        });
        // The table takes the combo's own item list rather than a copy of it, so a fruit added to
        // one shows in both.
        TableView<String> table = new TableView<>(combo.getItems());
        table.getColumns().add(fruit);
        table.getColumns().add(letters);

        ScreensController screens = new ScreensController();
        screens.addScreen("choose", new VBox(10, combo, next, label), chooser);
        screens.addScreen("table", table, new Screen());
        // On this first call no screen is current, so no confirmation is asked and the choose
        // screen is simply shown.
        screens.setScreen("choose");
        next.setOnAction(e -> {
            // getScreensController returns the pane injected by addScreen above. setScreen returns
            // false when ChooseScreen's canNavigateAway refuses, and then the messages it posted
            // are shown.
            if (!chooser.getScreensController().setScreen("table")) {
                // Joins the texts of all stored messages, one per line.
                label.setText(messages.getMessages().stream().map(JfxMessage::getText).collect(Collectors.joining("\n")));
            }
        });

        stage.setScene(new Scene(screens, 400, 300));
        stage.setTitle("Example");
        stage.show();
    }

    /**
     * A screen's controller: it holds the pane that shows the screen.
     */
    static class Screen implements ControlledScreen {

        /**
         * Set by ScreensController.addScreen; null until the screen is added.
         */
        private ScreensController screensController;

        @Override
        public void setScreensController(ScreensController screenPage) {
            screensController = screenPage;
        }

        @Override
        public ScreensController getScreensController() {
            return screensController;
        }
    }

    /**
     * The first screen lets the user leave only once a fruit is chosen.
     */
    static class ChooseScreen extends Screen implements NavigationConfirmation, View {

        private final JfxMessages messages;
        private final AutoCompleteComboBox<String> combo;

        ChooseScreen(JfxMessages messages, AutoCompleteComboBox<String> combo) {
            this.messages = messages;
            this.combo = combo;
        }

        @Override
        public boolean canNavigateAway() {
            // A null value means no fruit has been chosen yet. The message is recorded against
            // this screen as the View and the combo as its node.
            if (combo.getValue() == null) {
                messages.clearAndAddMessage(this, combo, new JfxMessage("Choose a fruit first."));
                return false;
            }
            return true;
        }
    }
}
