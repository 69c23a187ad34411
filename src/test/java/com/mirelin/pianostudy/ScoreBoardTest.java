package com.mirelin.pianostudy;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.herewhite.sdk.Room;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.MessageType;
import com.mirelin.whiteboardlibrary.WhiteBoardView;
import com.mirelin.whiteboardlibrary.lite.service.LiteWhiteBoardService;
import com.mirelin.whiteboardlibrary.lite.view.LiteWhiteBoardView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

import io.agora.rtm.Metadata;
import io.agora.rtm.MetadataItem;
import io.agora.rtm.MetadataOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the lesson's score on the lite board or the Netless-style board, as the teacher's metadata and messages say. */
public class ScoreBoardTest extends RoomTestBase {

    /** The in-process Netless boards outlive a test (like a real room's scenes): each test starts with none. */
    @Before
    public void noBoards() throws Exception {
        // BOARDS is a static map inside Room, reached by reflection; clearing it drops the scenes
        // earlier tests left behind.
        Field boards = Room.class.getDeclaredField("BOARDS");
        boards.setAccessible(true);
        ((Map<?, ?>) boards.get(null)).clear();
    }

    /** Width of the page bitmap the lite board shows (0 while none). */
    static int pageWidth(LiteWhiteBoardView lite) {
        // Relies on the layout of the lite board: its first child is a ViewGroup whose first child
        // is the page's ImageView.
        Drawable d = ((ImageView) ((ViewGroup) lite.getChildAt(0)).getChildAt(0)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void liteBoardShowsTheTeachersPageThenFollowsUpdateAndSwitch() {
        // page 2 of score 1 is told apart by its width
        server.files.put("/files/score-1-2.png", server.files.get("/files/score-3-1.png"));
        teacherSetsChannel("musicScoreId", "1");
        // pageIndex is zero-based: "1" is page 2, as the sync request checked below shows.
        teacherSetsChannel("pageIndex", "1");
        RoomActivity room = openRoom();
        LiteWhiteBoardView lite = room.findViewById(R.id.liteWhiteView);
        WhiteBoardView netless = room.findViewById(R.id.whiteView);
        // 600 is the width of score-3-1.png, copied in as page 2 of score 1; page 1 is 826 wide.
        waitFor("page 2 of score 1 on the lite board", () -> pageWidth(lite) == 600);
        assertEquals(View.GONE, netless.getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.liteBoardFlag).getVisibility());
        // The received messages are the failure message, so a mismatch shows what actually
        // arrived.
        assertTrue(teacherGot.toString(), teacherReceived(
                "{\"type\":" + MessageType.LiteWhiteBoardSyncRequest.ordinal() + ",\"data\":{\"pageIndex\":1}}"));

        teacherSends(MessageType.UpdateWhiteBoard.ordinal(), "{\"musicScoreId\":2}");
        // The request check shows that score 2's page was fetched, not just that an 826-wide page
        // stayed on screen.
        waitFor("score 2 on the lite board", () -> requested("GET", "/files/score-2-1.png") && pageWidth(lite) == 826);

        teacherSends(MessageType.SwitchWhiteBoardVersion.ordinal(), "{\"useLiteWhiteBoard\":false}");
        assertEquals(View.GONE, lite.getVisibility());
        assertEquals(View.VISIBLE, netless.getVisibility());
        // After the switch, the Netless board loads the current page of score 2.
        assertEquals(server.url() + "/files/score-2-1.png", shadowOf(netless).getLastLoadedUrl());
    }

    @Test
    public void liteBoardOnlyWhenTheTeachersClientSupportsIt() {
        Metadata old = new Metadata();
        old.getItems().add(new MetadataItem("liteWhiteBoard", "v0"));
        // Overwrites the v1 written in teacherInRoom, so the app must fall back to the Netless
        // board.
        teacherRtm.getStorage().setUserMetadata(String.valueOf(TEACHER), old, new MetadataOptions(), null);
        RoomActivity room = openRoom();
        WhiteBoardView netless = room.findViewById(R.id.whiteView);
        waitFor("score 1 on the Netless board", () -> (server.url() + "/files/score-1-1.png").equals(shadowOf(netless).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, netless.getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.liteWhiteView).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.liteBoardFlag).getVisibility());
    }

    /** A score loaded while the last one's pages still arrive keeps its own pages; the page fits the board when the
     *  room opens again; after a pinch the finger left on the page pans it from where it is. */
    @Test
    public void liteBoardPagesFitAndPinchThenPan() {
        server.files.put("/files/score-1-2.png", server.files.get("/files/score-3-1.png")); // 600 x 800
        teacherSetsChannel("musicScoreId", "1");
        teacherSetsChannel("pageIndex", "1");
        RoomActivity room = openRoom();
        LiteWhiteBoardView lite = room.findViewById(R.id.liteWhiteView);
        waitFor("page 2 of score 1", () -> pageWidth(lite) == 600);
        // page 1 of score 1 (826 wide) is still on its way: the next score's page 1 is 600 wide
        String files = server.url() + "/files/";
        MusicScoreModel next = new Gson().fromJson("{\"id\":9,\"pages\":[{\"picUrl\":\"" + files + "score-3-1.png\"},{\"picUrl\":\""
                + files + "score-2-1.png\"}]}", MusicScoreModel.class);
        // Index 1 is the second page, score-2-1.png, which is 826 wide.
        LiteWhiteBoardService.getInstance().loadScenesAndSwitchToPage(next, String.valueOf(STUDENT), false, 1);
        waitFor("page 2 of the next score", () -> pageWidth(lite) == 826);
        LiteWhiteBoardService.getInstance().switchToPage(0, false);
        // Back to index 0 (600 wide); if score 1's late page 1 (826 wide) were shown here, this
        // wait would fail.
        waitFor("page 1 of the next score", () -> pageWidth(lite) == 600);

        // back in the room, the page the app still holds fills the board to its own shape
        closeRoom();
        // Cleared so openRoom waits for the student's new join and not the one from the first
        // opening.
        teacherSaw.clear();
        LiteWhiteBoardView again = openRoom().findViewById(R.id.liteWhiteView);
        waitFor("page 2 of score 1", () -> pageWidth(again) == 600);
        View page = again.getChildAt(0);
        // The page keeps the bitmap's shape: 600 / 800 = 0.75.
        assertEquals(600f / 800, (float) page.getWidth() / page.getHeight(), 0.01f);

        // The board's centre; the two fingers start 200 px apart around it.
        float x = again.getWidth() / 2f, y = again.getHeight() / 2f;
        touch(again, MotionEvent.ACTION_DOWN, x - 100, y);
        // The pointer index goes into the action's upper bits; pointer 1 is the second finger.
        touch(again, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 100, y, x + 100, y);
        touch(again, MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y);
        touch(again, MotionEvent.ACTION_MOVE, x - 300, y, x + 300, y);
        touch(again, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 300, y, x + 300, y);
        // The expected 2 matches the span going from 300 to 600 between the two moves.
        assertEquals(2f, page.getScaleX(), 0.01f);
        // The remaining finger moves 5 px right (x - 300 to x - 295), so the page pans by 5 px
        // from where the pinch left it.
        touch(again, MotionEvent.ACTION_MOVE, x - 295, y);
        assertEquals(5f, page.getTranslationX(), 1f);
    }

    /** One touch event with a pointer for each x, y pair. */
    private static void touch(View v, int action, float... xy) {
        // Each x, y pair is one pointer; pointer ids run 0 to n-1 and a trailing odd value is
        // ignored.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
