// Stand-in for the Netless whiteboard SDK's Room: one client on an in-process board. Boards are kept per room uuid in
// this JVM, so every client joining the same uuid shares its scenes and members and hears of each change.
package com.herewhite.sdk;

import android.os.Handler;
import android.os.Looper;

import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomMember;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {
    private static final Map<String, Board> BOARDS = new HashMap<>();

    private static class Board {
        final Map<String, List<Scene>> scenes = new LinkedHashMap<>();
        final List<Room> rooms = new CopyOnWriteArrayList<>();
        String scenePath = "/init";

        Board() {
            scenes.put("/", new ArrayList<>(Collections.singletonList(new Scene("init", null))));
        }
    }

    private final Board board;
    private final Object payload;
    private final RoomListener listener;
    private final WhiteboardView view;
    private MemberState memberState = new MemberState();
    private boolean writable = true;
    private String shownSrc;

    private Room(Board board, String uid, RoomListener listener, WhiteboardView view) {
        this.board = board;
        this.payload = Collections.singletonMap("uid", uid);
        this.listener = listener;
        this.view = view;
    }

    static Room join(RoomParams params, RoomListener listener, WhiteboardView view) {
        Board board;
        synchronized (BOARDS) {
            board = BOARDS.get(params.uuid);
            if (board == null) {
                board = new Board();
                BOARDS.put(params.uuid, board);
            }
        }
        Room room = new Room(board, params.uid, listener, view);
        board.rooms.add(room);
        for (Room other : board.rooms) {
            if (other != room) {
                // Each listener is handed the whole RoomState here, whereas the Netless SDK passes
                // only the fields that changed.
                other.listener.onRoomStateChanged(other.getRoomState());
            }
        }
        room.render();
        return room;
    }

    void leave() {
        board.rooms.remove(this);
        changed();
    }

    // every client on the board hears of the change (a joining client hears through its Promise instead)
    private void changed() {
        for (Room room : board.rooms) {
            room.listener.onRoomStateChanged(room.getRoomState());
            room.render();
        }
    }

    // shows the current scene's page in the view
    private void render() {
        SceneState state = getSceneState();
        for (Scene scene : state.getScenes()) {
            if (scene.getName().equals(nameOf(state.getScenePath())) && scene.getPpt() != null
                    && !scene.getPpt().getSrc().equals(shownSrc)) {
                final String src = shownSrc = scene.getPpt().getSrc();
                // The page image replaces the whole WebView content here, whereas the real
                // WhiteboardView keeps its own board page and draws the image as the scene's
                // background.
                new Handler(Looper.getMainLooper()).post(() -> view.loadUrl(src));
            }
        }
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String dirOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    public void setMemberState(MemberState memberState) {
        if (writable) {
            this.memberState = memberState;
            changed();
        }
    }

    public void scalePptToFit() {
        // no camera here: the page is always shown whole
    }

    public void getEntireScenes(Promise<Map<String, Scene[]>> promise) {
        Map<String, Scene[]> entire = new LinkedHashMap<>();
        synchronized (board) {
            for (Map.Entry<String, List<Scene>> dir : board.scenes.entrySet()) {
                entire.put(dir.getKey(), dir.getValue().toArray(new Scene[0]));
            }
        }
        promise.then(entire);
    }

    public SceneState getSceneState() {
        synchronized (board) {
            List<Scene> scenes = board.scenes.get(dirOf(board.scenePath));
            return new SceneState(board.scenePath, scenes.toArray(new Scene[0]));
        }
    }

    public void getSceneState(Promise<SceneState> promise) {
        promise.then(getSceneState());
    }

    public RoomState getRoomState() {
        List<RoomMember> members = new ArrayList<>();
        for (Room room : board.rooms) {
            members.add(new RoomMember(room.payload, room.memberState));
        }
        return new RoomState(getSceneState(), members.toArray(new RoomMember[0]));
    }

    public void setWritable(boolean writable, Promise<Boolean> promise) {
        this.writable = writable;
        promise.then(writable);
    }

    public void deleteOperation() {
        // strokes are not kept by the stand-in, so there is nothing selected to delete
    }

    public void setSceneIndex(Integer index, Promise<Boolean> promise) {
        String error = null;
        synchronized (board) {
            String dir = dirOf(board.scenePath);
            List<Scene> scenes = board.scenes.get(dir);
            if (!writable) {
                error = "room is not writable";
            } else if (index < 0 || index >= scenes.size()) {
                error = "scene index out of range: " + index;
            } else {
                board.scenePath = (dir.equals("/") ? "" : dir) + "/" + scenes.get(index).getName();
            }
        }
        if (error != null) {
            promise.catchEx(new SDKError(error));
            return;
        }
        changed();
        promise.then(true);
    }

    public void putScenes(String dir, Scene[] scenes, int index) {
        if (!writable) {
            return;
        }
        synchronized (board) {
            List<Scene> list = board.scenes.get(dir);
            if (list == null) {
                list = new ArrayList<>();
                board.scenes.put(dir, list);
            }
            list.addAll(Math.min(Math.max(index, 0), list.size()), Arrays.asList(scenes));
        }
        changed();
    }

    public void setScenePath(String path) {
        boolean found = false;
        synchronized (board) {
            List<Scene> scenes = board.scenes.get(dirOf(path));
            for (int i = 0; writable && scenes != null && i < scenes.size(); i++) {
                found |= scenes.get(i).getName().equals(nameOf(path));
            }
            if (found) {
                board.scenePath = path;
            }
        }
        if (found) {
            changed();
        }
    }
}
