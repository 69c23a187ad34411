/*
 * Contract for driving a whiteboard. A caller sets it up on a view and joins a room from a model.
 * It then switches writing, tools, scenes and music-score pages, and releases the room at the end.
 */
package com.mirelin.whiteboardlibrary;

import android.content.Context;

import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.MemberState;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.whiteboardlibrary.models.WhiteBoardModel;

public interface IWhiteBoard {

    //初始白板
    boolean initWhiteBorad(WhiteboardView whiteboardView, Context context, WhiteBoardModel model);

    //加入房间
    void joinRoom(WhiteBoardModel whiteBoardModel);

    //屏蔽或者开启屏蔽
    void muteWritable(boolean isMute, boolean isTeacher);
    /**
     重新加载场景
     */
    void reloadScene(WhiteBoardModel whiteBoardModel);

    //全选可都擦除
    void deleteOperation();
    //屏幕截图
    void screenshot();
    //撤销一步操作
    void undoRedoOperation();
    //回退一步
    void redoRedoOperation();

    //画笔
    void pencil(MemberState memberState);
    //上一张
    void prev_scene(MemberState memberState);
    //下一张
    void next_scene(int index);

    /**
     * 渲染乐谱
     * @param model 乐谱信息
     */
    void putPtts(MusicScoreModel model);

    /**
     * 释放白板房间
     */
    void release();
}
