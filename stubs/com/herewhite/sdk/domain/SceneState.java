// Stand-in for the Netless whiteboard SDK's SceneState: the current scene path and the scenes of its directory.
package com.herewhite.sdk.domain;

public class SceneState {
    private final String scenePath;
    private final Scene[] scenes;

    public SceneState(String scenePath, Scene[] scenes) {
        this.scenePath = scenePath;
        this.scenes = scenes;
    }

    public String getScenePath() {
        return scenePath;
    }

    public Scene[] getScenes() {
        return scenes;
    }
}
