/*
 * Wraps the whiteboard SDK: initWhiteBorad builds the WhiteSdk, joinRoom connects it to a room and
 * stores the resulting Room, and the other methods act on that Room. Room state changes and join
 * results reach the caller through an optional OnWhiteBoardListener. After joining, the room's
 * scenes are checked and a music score's pages are added as a scene directory when it is absent.
 * Calls must go init, then join; methods that check mRoom do nothing while it is null, and release
 * clears it.
 */
package com.mirelin.whiteboardlibrary;

import android.content.Context;
import android.util.Log;

import com.dianping.logan.Logan;
import com.herewhite.sdk.CommonCallback;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomListener;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.CameraBound;
import com.herewhite.sdk.domain.ContentModeConfig;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.Region;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.common.models.MusicScorePageModel;
import com.mirelin.whiteboardlibrary.models.WhiteBoardModel;

import java.util.Map;

import org.json.JSONObject;

public class WhiteBoardSDK implements IWhiteBoard {
    /**
     * Set by initWhiteBorad; joinRoom refuses to run while it is null.
     */
    private WhiteSdk mWhiteSdk;
    /**
     * The joined room; null before a join succeeds, after a failed join and after release.
     */
    private Room mRoom;
    /**
     * Default page size, used for the camera bound and as the width cap and fallback size in
     * putPtts.
     */
    private double defaultWidth = 826.0;
    private double defaultHeight = 1170.0;
    private OnWhiteBoardListener onWhiteBoardListener;

    @Override
    public boolean initWhiteBorad(WhiteboardView whiteboardView, Context context, WhiteBoardModel model) {
        // Uses the model's app id; logging is on, the region is fixed to cn, user cursors are off
        // and the URL interrupter API is off.
        WhiteSdkConfiguration configuration = new WhiteSdkConfiguration(model.getAppId(), true);
        configuration.setLog(true);
        configuration.setRegion(Region.cn);
        configuration.setUserCursor(false);
        configuration.setEnableInterrupterAPI(false);
        mWhiteSdk = new WhiteSdk(whiteboardView, context, configuration);

        // SDK errors and logs are mirrored to Logan, while the super calls keep the default
        // handling.
        mWhiteSdk.setCommonCallbacks(new CommonCallback() {

            @Override
            public void throwError(Object args) {
                CommonCallback.super.throwError(args);
                Logan.w("[whiteboard] onLogger:" + args.toString(), 1);
            }

            @Override
            public String urlInterrupter(String sourceUrl) {
                Log.i("[whiteboard]", "sourceUrl:" + sourceUrl);
                Logan.w("[whiteboard] urlInterrupter:" + sourceUrl, 2);
                return CommonCallback.super.urlInterrupter(sourceUrl);
            }

            @Override
            public void onLogger(JSONObject jsonObject) {
                Log.i("[whiteboard]", "onLogger:" + jsonObject.toString());
                CommonCallback.super.onLogger(jsonObject);
                Logan.w("[whiteboard] onLogger:" + jsonObject.toString(), 2);
            }
        });
        // Always returns true.
        return true;
    }

    @Override
    public void joinRoom(WhiteBoardModel model) {
        // joinRoom needs initWhiteBorad first; otherwise it only logs and returns, and the
        // listener hears nothing.
        if (mWhiteSdk == null) {
            Logan.w("[whiteboard] sdk is null", 2);
            return;
        }

        RoomParams roomParams = new RoomParams(model.getRoomUUID(), model.getRoomToken(), model.getUserId() + "");
        // Lets the camera zoom out to half the fit scale; see customBound.
        roomParams.setCameraBound(customBound(0.5));
        roomParams.setRegion(Region.cn);

        mWhiteSdk.joinRoom(roomParams, new RoomListener() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {
                Logan.w("[whiteboard] fireRoomStateChanged:" + phase.name(), 2);
            }

            @Override
            public void onDisconnectWithError(Exception e) {
                Log.i("[whiteboard]", "" + e.getMessage());
                Logan.w("[whiteboard] onDisconnectWithError:" + e.getMessage(), 1);
            }

            @Override
            public void onKickedWithReason(String reason) {
                Log.i("[whiteboard]", reason);
                Logan.w("[whiteboard] onKickedWithReason:" + reason, 3);
            }

            // The only room event passed to the listener; the other events are at most logged.
            @Override
            public void onRoomStateChanged(RoomState state) {
                if (getOnWhiteBoardListener() != null) {
                    getOnWhiteBoardListener().onRoomStatusChanged(state);
                }
                Log.i("[whiteboard]", "onRoomStateChanged" + state.toString());
            }

            @Override
            public void onCanUndoStepsUpdate(long canUndoSteps) {
                Log.i("[whiteboard]", "onRoomStateChanged" + canUndoSteps);
            }

            @Override
            public void onCanRedoStepsUpdate(long canRedoSteps) {
            }

            @Override
            public void onCatchErrorWhenAppendFrame(long userId, Exception error) {
                Log.i("[whiteboard]", "" + error.getMessage());
                Logan.w("[whiteboard] onCatchErrorWhenAppendFrame:" + error.getMessage(), 1);
            }
        }, new Promise<Room>() {
            @Override
            public void then(Room room) {
                // Stored first so the scene lookup below and later calls can use the room.
                mRoom = room;
                //默认使用抓手工具
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("hand");
                mRoom.setMemberState(memberState);
                mRoom.scalePptToFit();

                // The listener learns of the join before the music score scenes are checked, so
                // the score may not be in the room yet at this point.
                if (getOnWhiteBoardListener() != null) {
                    getOnWhiteBoardListener().OnJoinedWhiteBoard(mRoom);
                }
                mRoom.getEntireScenes(new Promise<Map<String, Scene[]>>() {
                    @Override
                    public void then(Map<String, Scene[]> scene) {

                        Log.i("[whiteboard]", "" + scene.entrySet().size());
                        // A score lives in a scene directory named "/" plus its id, so id 42 is
                        // looked up as "/42". Pages are added only if that key is missing, so
                        // rejoining a room does not add them twice.
                        if (model != null && model.getMusicScoreModel() != null) {
                            if (!scene.containsKey("/" + model.getMusicScoreModel().getId())) {
                                putPtts(model.getMusicScoreModel());
                                if (getOnWhiteBoardListener() != null) {
                                    // Reported again because putPtts has changed the scene list
                                    // and the current scene path.
                                    getOnWhiteBoardListener().onRoomStatusChanged(mRoom.getRoomState());
                                }
                            }
                        }
                        // Only logs the current scene path.
                        if (mRoom != null && mRoom.getSceneState() != null) {
                            mRoom.getSceneState(new Promise<SceneState>() {
                                @Override
                                public void then(SceneState state) {
                                    Log.i("[whiteboard]", state.getScenePath());
                                }

                                @Override
                                public void catchEx(SDKError t) {

                                }
                            });
                        }


                    }

                    @Override
                    public void catchEx(SDKError t) {

                    }
                });
            }

            @Override
            public void catchEx(SDKError t) {
                // Cleared so guarded room calls become no-ops after a failed join.
                mRoom = null;
                if (getOnWhiteBoardListener() != null) {
                    getOnWhiteBoardListener().OnJoinFailWhiteBoard(t.getMessage());
                }
            }
        });
    }


    /**
     * Builds the camera limits. The box is 1.2 times the default page, 991.2 by 1404. Inside it,
     * content can shrink to minContentScale and grow to 2.0 times its centre-inside fit, with 20
     * units of spacing.
     */
    private CameraBound customBound(double minContentScale) {
        CameraBound cameraBound = new CameraBound();
        cameraBound.setHeight(defaultHeight * 1.2);
        cameraBound.setWidth(defaultWidth * 1.2);

        ContentModeConfig minContentModeConfig = new ContentModeConfig();
        minContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_INSIDE_SCALE);
        minContentModeConfig.setSpace(20.0);
        minContentModeConfig.setScale(minContentScale);
        cameraBound.setMinContentMode(minContentModeConfig);

        ContentModeConfig maxContentModeConfig = new ContentModeConfig();
        maxContentModeConfig.setSpace(20.0);
        maxContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_INSIDE_SCALE);
        maxContentModeConfig.setScale(2.0);
        cameraBound.setMaxContentMode(maxContentModeConfig);

        return cameraBound;
    }


    @Override
    public void muteWritable(boolean isMute, final boolean isTeacher) {
        if (mRoom != null) {
            // Writable is the inverse of isMute.
            mRoom.setWritable(!isMute, new Promise<Boolean>() {
                @Override
                public void then(Boolean aBoolean) {
                    // Runs after any successful change, whether the room became writable or
                    // read-only. It picks a pencil of width 3, red (RGB 255,0,0) for the teacher
                    // and blue otherwise.
                    MemberState memberState = new MemberState();
                    if (isTeacher) {
                        memberState.setStrokeColor(new int[]{255, 0, 0});
                    } else {
                        memberState.setStrokeColor(new int[]{0, 0, 255});
                    }
                    memberState.setCurrentApplianceName("pencil");
                    memberState.setStrokeWidth(3.0);
                    pencil(memberState);
                    Log.i("[whiteboard]", aBoolean.toString());
                }

                @Override
                public void catchEx(SDKError t) {
                    Log.i("[whiteboard]", "" + t.getMessage());
                    // If the change fails, the hand tool is selected instead of a pencil.
                    MemberState memberState = new MemberState();
                    memberState.setCurrentApplianceName("hand");
                    mRoom.setMemberState(memberState);
                }
            });
        }
    }

    @Override
    public void reloadScene(WhiteBoardModel model) {
        // Does nothing before a join.
        if (mRoom == null) {
            return;
        }
        // Repeats the scene check from joinRoom without notifying the listener: the score's pages
        // are added only when "/" plus its id is absent.
        mRoom.getEntireScenes(new Promise<Map<String, Scene[]>>() {
            @Override
            public void then(Map<String, Scene[]> scene) {

                Log.i("[whiteboard]", "" + scene.entrySet().size());
                if (model != null && model.getMusicScoreModel() != null) {
                    if (!scene.containsKey("/" + model.getMusicScoreModel().getId())) {
                        putPtts(model.getMusicScoreModel());
                    }
                }

                mRoom.getSceneState(new Promise<SceneState>() {
                    @Override
                    public void then(SceneState state) {
                        Log.i("[whiteboard]", state.getScenePath());
                    }

                    @Override
                    public void catchEx(SDKError t) {

                    }
                });
            }

            @Override
            public void catchEx(SDKError t) {

            }
        });

    }

    @Override
    public void deleteOperation() {
        if (mRoom != null) {
            mRoom.deleteOperation();
        }
    }

    @Override
    public void undoRedoOperation() {

    }

    @Override
    public void redoRedoOperation() {

    }

    @Override
    public void pencil(MemberState memberState) {
        // A null state is ignored, so the current tool stays.
        if (mRoom != null && memberState != null) {
            mRoom.setMemberState(memberState);
        }
    }

    @Override
    public void screenshot() {

    }

    @Override
    public void prev_scene(MemberState memberState) {

    }


    @Override
    public void next_scene(int index) {
        if (mRoom != null) {
            // Moves to the scene at index; the result is ignored either way.
            mRoom.setSceneIndex(index, new Promise<Boolean>() {
                @Override
                public void then(Boolean aBoolean) {

                }

                @Override
                public void catchEx(SDKError t) {

                }
            });
        }
    }

    @Override
    public void putPtts(MusicScoreModel model) {
        // Expects a joined room, since mRoom is used below without a check.
        if (model == null) {
            return;
        }

        // Each page becomes one scene named by its index ("0", "1", ...) and backed by the page
        // image.
        MusicScorePageModel[] pages = model.getPages();
        Scene[] scenes = new Scene[pages.length];
        for (int index = 0; index < pages.length; index++) {
            MusicScorePageModel page = pages[index];
            PptPage pptPage;
            // Example: a 1652 by 2340 page is capped to width 826, with height 2340 * 826 / 1652 =
            // 1170. A 600 by 900 page keeps its size, since pages are never scaled up.
            if (page.getWidth() > 0 && page.getHeight() > 0) {
                // 宽度不超过默认宽度，高度按原图比例计算
                double width = Math.min(page.getWidth(), defaultWidth);
                double height = page.getHeight() * width / page.getWidth();
                pptPage = new PptPage(page.getPicUrl(), width, height);
            } else {
                pptPage = new PptPage(page.getPicUrl(), defaultWidth, defaultHeight);
            }

            scenes[index] = new Scene(String.valueOf(index), pptPage);
        }
        // The directory "/" plus id is the key joinRoom and reloadScene check for; the path then
        // moves to its first page, "/id/0".
        mRoom.putScenes("/" + model.getId(), scenes, Integer.MAX_VALUE);
        mRoom.setScenePath("/" + model.getId() + "/" + 0);
    }

    @Override
    public void release() {
        // The SDK object is kept; only the room is released and forgotten.
        if (mWhiteSdk != null) {
            mWhiteSdk.releaseRoom();
        }
        mRoom = null;
    }


    /**
     * May return null; every caller in this class checks before use.
     */
    public OnWhiteBoardListener getOnWhiteBoardListener() {
        return onWhiteBoardListener;
    }

    public void setOnWhiteBoardListener(OnWhiteBoardListener onWhiteBoardListener) {
        this.onWhiteBoardListener = onWhiteBoardListener;
    }

}
