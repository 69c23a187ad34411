/*
 * Tests the student's pencil in a classroom, where the teacher's EnablePen message decides whether
 * drawing is allowed. On the lite board, strokes and erasures travel as messages in both
 * directions. On the SDK board, the tool the student picks shows up in the shared room state.
 * teacherSends injects teacher messages, and teacherGot and teacherReceived inspect what the
 * student sent. draw feeds a short down-move-up gesture through dispatchTouchEvent, and hasStroke
 * looks a stroke up by id on the board's canvas.
 */
package com.mirelin.pianostudy;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.herewhite.sdk.RoomListener;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomMember;
import com.herewhite.sdk.domain.SDKError;
import com.google.gson.JsonObject;
import com.mirelin.pianostudy.activities.RoomActivity;
import com.mirelin.rtmlibrary.MessageType;
import com.mirelin.whiteboardlibrary.lite.model.DrawingTool;
import com.mirelin.whiteboardlibrary.lite.model.Stroke;
import com.mirelin.whiteboardlibrary.lite.service.LiteWhiteBoardService;
import com.mirelin.whiteboardlibrary.lite.view.LiteWhiteBoardView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the pencil, allowed by the teacher's EnablePen; strokes over RTM (lite board) or through the board SDK. */
public class DrawingTest extends RoomTestBase {
    /**
     * Prefix of a serialized stroke message: JSON whose first field is the type set to the
     * LiteWhiteBoardStroke ordinal. startsWith therefore only matches when type is written first.
     */
    private static final String STROKE = "{\"type\":" + MessageType.LiteWhiteBoardStroke.ordinal() + ",";

    private LiteWhiteBoardView liteBoardReady(RoomActivity room) {
        LiteWhiteBoardView lite = room.findViewById(R.id.liteWhiteView);
        // Waits until the score page has a positive width, since stroke points are sent relative
        // to the page.
        waitFor("the score page on the lite board", () -> ScoreBoardTest.pageWidth(lite) > 0);
        return lite;
    }

    /** A finger stroke across the middle of the board. */
    private static void draw(View board) {
        long t = SystemClock.uptimeMillis();
        // The gesture runs from 20 px above-left of the centre, through the centre, to 20 px
        // below-right, with events 10 ms apart.
        float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y - 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
        idle();
    }

    private static boolean hasStroke(LiteWhiteBoardView lite, String id) {
        for (Stroke s : lite.getDrawingCanvas().getStrokes()) {
            if (s.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokesGoBothWaysOnTheLiteBoardWithThePenOn() throws Exception {
        teacherSetsChannel("pageIndex", "1");
        RoomActivity room = openRoom();
        LiteWhiteBoardView lite = liteBoardReady(room);
        teacherSends(MessageType.EnablePen.ordinal(), "{\"on\":true}");
        room.findViewById(R.id.btn_tool_pencil).performClick();
        draw(lite);
        String sent = null;
        for (String m : teacherGot) {
            // Keeps the last matching message, so the newest stroke is the one checked.
            sent = m.startsWith(STROKE) ? m : sent;
        }
        assertTrue(teacherGot.toString(), sent != null);
        JSONObject stroke = new JSONObject(sent).getJSONObject("data");
        assertEquals(1, stroke.getInt("pageIndex"));
        assertEquals(String.valueOf(STUDENT), stroke.getString("userId"));
        // The gesture yields two points, and the second one is the board's centre.
        assertEquals(2, stroke.getJSONArray("points").length());
        // points are relative to the page: the board's middle is the page's middle
        JSONObject middle = stroke.getJSONArray("points").getJSONObject(1);
        assertEquals(0.5, middle.getDouble("x"), 0.01);
        assertEquals(0.5, middle.getDouble("y"), 0.01);
        assertTrue(hasStroke(lite, stroke.getString("id")));

        // A teacher stroke on the same page index appears on the student's canvas under its id,
        // t1.
        teacherSends(MessageType.LiteWhiteBoardStroke.ordinal(), "{\"id\":\"t1\",\"points\":[{\"x\":0.1,\"y\":0.1},{\"x\":0.6,\"y\":0.4}],"
                + "\"color\":\"#ff0000\",\"width\":3,\"timestamp\":1,\"userId\":\"30100\",\"pageIndex\":1}");
        assertTrue(hasStroke(lite, "t1"));

        // the board taken off the screen and put back shows the same strokes
        Bitmap shown = lite.captureSnapshot();
        ViewGroup box = (ViewGroup) lite.getDrawingCanvas().getParent();
        box.removeView(lite.getDrawingCanvas());
        box.addView(lite.getDrawingCanvas());
        idle();
        assertTrue(lite.captureSnapshot().sameAs(shown));

        // the eraser on the straight stroke takes it away, for the teacher too
        LiteWhiteBoardService.getInstance().setCurrentTool(DrawingTool.ERASER);
        long t = SystemClock.uptimeMillis();
        // A single touch 10 px above-left of the centre falls on the drawn diagonal from (x-20,
        // y-20) to the centre.
        lite.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, lite.getWidth() / 2f - 10, lite.getHeight() / 2f - 10, 0));
        idle();
        assertFalse(hasStroke(lite, stroke.getString("id")));
        assertTrue(teacherReceived("{\"type\":" + MessageType.LiteWhiteBoardErase.ordinal() + ","));
    }

    @Test
    public void penRefusedWhileTheTeacherHasItOff() {
        RoomActivity room = openRoom();
        LiteWhiteBoardView lite = liteBoardReady(room);
        View pencil = room.findViewById(R.id.btn_tool_pencil);
        teacherSends(MessageType.EnablePen.ordinal(), "{\"on\":true}");
        pencil.performClick();
        // With the pen allowed, clicking the pencil enables the canvas.
        assertTrue(lite.getDrawingCanvas().isEnabled());

        teacherSends(MessageType.EnablePen.ordinal(), "{\"on\":false}");
        assertFalse("the teacher takes the pencil away", lite.getDrawingCanvas().isEnabled());
        pencil.performClick();
        // A click while the pen is off only shows the tip toast.
        assertEquals(room.getString(R.string.pen_disable_tips), ShadowToast.getTextOfLatestToast());
        draw(lite);
        // Drawing then sends no stroke message and leaves no local stroke.
        assertFalse(teacherReceived(STROKE));
        assertTrue(lite.getDrawingCanvas().getStrokes().isEmpty());
    }

    @Test
    public void penOnTheNetlessBoardWritesAsPencil() {
        // useLiteWhiteBoard set to 0 makes the room show the SDK board instead of the lite board.
        teacherSetsChannel("useLiteWhiteBoard", "0");
        RoomActivity room = openRoom();
        waitFor("the Netless board", () -> room.findViewById(R.id.whiteView).getVisibility() == View.VISIBLE);
        // the teacher's board client joins the room's board
        JsonObject wb = server.rooms.get(LESSON).getAsJsonObject("wbConfig");
        List<com.herewhite.sdk.Room> board = new ArrayList<>();
        // A listener whose every method does nothing, built as a dynamic proxy.
        RoomListener quiet = (RoomListener) Proxy.newProxyInstance(RoomListener.class.getClassLoader(),
                new Class<?>[]{RoomListener.class}, (o, m, a) -> null);
        // Joins the same room uuid named in the student's wbConfig, with the teacher's own token
        // and id.
        new WhiteSdk(new WhiteboardView(room), room, new WhiteSdkConfiguration("wb", false)).joinRoom(
                new RoomParams(wb.get("uuid").getAsString(), "teacher-wb-token", String.valueOf(TEACHER)), quiet,
                new Promise<com.herewhite.sdk.Room>() {
                    @Override
                    public void then(com.herewhite.sdk.Room r) {
                        // board.get(0) below is read without waiting, so this callback must
                        // already have run by then.
                        board.add(r);
                    }

                    @Override
                    public void catchEx(SDKError t) {
                    }
                });
        teacherSends(MessageType.EnablePen.ordinal(), "{\"on\":true}");
        room.findViewById(R.id.btn_tool_pencil).performClick();
        String tool = null;
        for (RoomMember m : board.get(0).getRoomState().getRoomMembers()) {
            // Members are matched by the uid in their payload, compared with the student's id as a
            // string.
            if (String.valueOf(STUDENT).equals(((Map<?, ?>) m.getPayload()).get("uid"))) {
                tool = m.getMemberState().getCurrentApplianceName();
            }
        }
        assertEquals("pencil", tool);
    }
}
