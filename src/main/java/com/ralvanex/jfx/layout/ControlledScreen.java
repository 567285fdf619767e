package com.ralvanex.jfx.layout;

/**
 * Default hooks do nothing, so implementers override only the transitions they need.
 */
@SuppressWarnings("checkstyle:hideutilityclassconstructor")
public interface ControlledScreen {
//This method will allow the injection of the Parent ScreenPane

    public void setScreensController(ScreensController screenPage);

    public ScreensController getScreensController();

    public default void onArrival() {
    }

    public default void onDeparture() {
    }
}
