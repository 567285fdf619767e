package com.ralvanex.jfx.layout;

import javafx.scene.Parent;
import javafx.scene.Scene;

public interface SceneFactory {
    //return a scene containing the parameter parent
    Scene newScene(Parent parent);
}
