/*
 * Sends and receives the lite whiteboard's drawing operations as JSON messages on the RTM channel,
 * and hands received ones to listeners on the main thread. Each send method checks the connection,
 * builds a data object keyed by pageIndex, and wraps it in sendMessage's {type, data} envelope. On
 * receipt, handleMessage is given the type and data, dispatches by MessageType ordinal to a
 * parser, and the parser posts only the listener call to the main looper. One shared instance
 * comes from getInstance, and reset clears all six listeners.
 */
package com.mirelin.whiteboardlibrary.lite.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mirelin.rtmlibrary.MessageType;
import com.mirelin.rtmlibrary.RTMSDK;
import com.mirelin.whiteboardlibrary.lite.model.Stroke;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绘画同步管理器
 * 通过RTM频道实现笔画的实时同步和历史数据同步
 */
public class DrawingSyncManager {
    
    private static final String TAG = "[LiteWhiteBoard]";
    /**
     * Set once by getInstance and never cleared in this class, so listeners set on it stay in
     * place until they are replaced or reset is called.
     */
    private static DrawingSyncManager sInstance;
    
    private int currentPageIndex = 0; // 当前页码
    /**
     * Bound to the main looper so that every listener call runs on the UI thread, whichever thread
     * calls handleMessage.
     */
    private final Handler mainHandler;
    
    // 回调接口
    public interface OnStrokeReceivedListener {
        void onStrokeReceived(int pageIndex, Stroke stroke);
    }
    
    public interface OnEraseReceivedListener {
        void onEraseReceived(int pageIndex, String strokeId);
    }
    
    public interface OnClearReceivedListener {
        void onClearReceived(int pageIndex);
    }
    
    public interface OnPageChangeReceivedListener {
        void onPageChangeReceived(int pageIndex);
    }
    
    public interface OnFullSyncReceivedListener {
        void onFullSyncReceived(int pageIndex, List<Stroke> strokes);
    }
    
    public interface OnSyncRequestReceivedListener {
        void onSyncRequestReceived(int pageIndex);
    }
    
    // 回调监听器
    private OnStrokeReceivedListener onStrokeReceivedListener;
    /**
     * Each slot holds at most one listener. A setter replaces the previous one, and setting null
     * silences that event, because the posted runnables check for null before calling.
     */
    private OnEraseReceivedListener onEraseReceivedListener;
    private OnClearReceivedListener onClearReceivedListener;
    private OnPageChangeReceivedListener onPageChangeReceivedListener;
    private OnFullSyncReceivedListener onFullSyncReceivedListener;
    private OnSyncRequestReceivedListener onSyncRequestReceivedListener;
    
    private DrawingSyncManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * 获取单例实例
     * 
     * @return DrawingSyncManager实例
     */
    public static synchronized DrawingSyncManager getInstance() {
        // synchronized makes the null check and the creation atomic, so concurrent first calls
        // still share one instance. Looper.getMainLooper in the constructor works from any thread.
        if (sInstance == null) {
            sInstance = new DrawingSyncManager();
        }
        return sInstance;
    }
    
    /**
     * 设置笔画接收监听器
     */
    public void setOnStrokeReceivedListener(OnStrokeReceivedListener listener) {
        this.onStrokeReceivedListener = listener;
    }
    
    /**
     * 设置擦除接收监听器
     */
    public void setOnEraseReceivedListener(OnEraseReceivedListener listener) {
        this.onEraseReceivedListener = listener;
    }
    
    /**
     * 设置清空接收监听器
     */
    public void setOnClearReceivedListener(OnClearReceivedListener listener) {
        this.onClearReceivedListener = listener;
    }
    
    /**
     * 设置页码切换接收监听器
     */
    public void setOnPageChangeReceivedListener(OnPageChangeReceivedListener listener) {
        this.onPageChangeReceivedListener = listener;
    }
    
    /**
     * 设置完整同步接收监听器
     */
    public void setOnFullSyncReceivedListener(OnFullSyncReceivedListener listener) {
        this.onFullSyncReceivedListener = listener;
    }
    
    /**
     * 设置同步请求接收监听器
     */
    public void setOnSyncRequestReceivedListener(OnSyncRequestReceivedListener listener) {
        this.onSyncRequestReceivedListener = listener;
    }
    
    /**
     * 设置当前页码
     */
    public void setCurrentPage(int pageIndex) {
        // Stored here and reset to 0 by reset; none of the send methods read it, since each takes
        // its page as an argument.
        this.currentPageIndex = pageIndex;
    }
    
    /**
     * 发送笔画消息
     * 
     * @param stroke 笔画数据
     * @param pageIndex 页码（传入，而非使用内部currentPageIndex）
     */
    public void sendStroke(Stroke stroke, int pageIndex) {
        // Only this sender logs when offline; the others return silently. Nothing is queued, so an
        // operation made while disconnected is not sent later by this class.
        if (!RTMSDK.getInstance().isConnected()) {
            Log.e(TAG, "RTM not connected, cannot send stroke");
            return;
        }
        
        try {
            JSONObject data = stroke.toJson();
            // pageIndex is added beside the stroke's own fields rather than nested, so
            // handleStrokeMessage reads the page and the stroke from the same object.
            data.put("pageIndex", pageIndex);
            sendMessage(MessageType.LiteWhiteBoardStroke, data);
            Log.i(TAG, "Sent stroke: page=" + pageIndex + ", id=" + stroke.getId());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to serialize stroke", e);
        }
    }
    
    /**
     * 发送擦除消息
     * 
     * @param strokeId 笔画ID
     * @param pageIndex 页码（传入，而非使用内部currentPageIndex）
     */
    public void sendErase(String strokeId, int pageIndex) {
        if (!RTMSDK.getInstance().isConnected()) {
            return;
        }
        
        try {
            JSONObject data = new JSONObject();
            data.put("pageIndex", pageIndex);
            data.put("strokeId", strokeId);
            sendMessage(MessageType.LiteWhiteBoardErase, data);
            Log.i(TAG, "Sent erase: page=" + pageIndex + ", strokeId=" + strokeId);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send erase", e);
        }
    }
    
    /**
     * 发送清空消息
     * 
     * @param pageIndex 页码（传入，而非使用内部currentPageIndex）
     */
    public void sendClear(int pageIndex) {
        if (!RTMSDK.getInstance().isConnected()) {
            return;
        }
        
        try {
            JSONObject data = new JSONObject();
            data.put("pageIndex", pageIndex);
            sendMessage(MessageType.LiteWhiteBoardClear, data);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send clear", e);
        }
    }
    
    /**
     * 发送页码切换消息
     */
    public void sendPageChange(int pageIndex) {
        if (!RTMSDK.getInstance().isConnected()) {
            return;
        }
        
        try {
            JSONObject data = new JSONObject();
            data.put("pageIndex", pageIndex);
            sendMessage(MessageType.LiteWhiteBoardPageChange, data);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send page change", e);
        }
    }
    
    /**
     * 发送同步请求
     * 
     * @param pageIndex 页码
     */
    public void requestFullSync(int pageIndex) {
        if (!RTMSDK.getInstance().isConnected()) {
            return;
        }
        
        try {
            JSONObject data = new JSONObject();
            data.put("pageIndex", pageIndex);
            // Peers receive this through onSyncRequestReceived. sendFullSync builds the reply
            // format that handleFullSyncMessage reads.
            sendMessage(MessageType.LiteWhiteBoardSyncRequest, data);
            Log.i(TAG, "Requested full sync: page=" + pageIndex);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to request full sync", e);
        }
    }
    
    /**
     * 发送完整同步数据
     * 
     * @param pageIndex 页码
     * @param strokes 笔画列表
     */
    public void sendFullSync(int pageIndex, List<Stroke> strokes) {
        if (!RTMSDK.getInstance().isConnected()) {
            return;
        }
        
        try {
            JSONArray strokesArray = new JSONArray();
            for (Stroke stroke : strokes) {
                // If any stroke's toJson throws, the catch aborts the whole sync and nothing is
                // sent. The entire page travels as one channel message, so the message grows with
                // every stroke and point.
                strokesArray.put(stroke.toJson());
            }
            
            JSONObject data = new JSONObject();
            data.put("pageIndex", pageIndex);
            data.put("strokes", strokesArray);
            sendMessage(MessageType.LiteWhiteBoardFullSync, data);
            Log.i(TAG, "Sent full sync: page=" + pageIndex + ", count=" + strokes.size());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to send full sync", e);
        }
    }
    
    /**
     * 处理收到的RTM消息
     * 
     * @param type 消息类型
     * @param data 消息数据
     */
    public void handleMessage(int type, JSONObject data) {
        // Types are compared by ordinal, the same number sendMessage writes. Reordering or
        // inserting MessageType constants therefore changes the numbers on the wire, which both
        // sides must agree on. Types with no branch here, including SwitchWhiteBoardVersion, pass
        // through with no effect.
        if (type == MessageType.LiteWhiteBoardStroke.ordinal()) {
            handleStrokeMessage(data);
        } else if (type == MessageType.LiteWhiteBoardErase.ordinal()) {
            handleEraseMessage(data);
        } else if (type == MessageType.LiteWhiteBoardClear.ordinal()) {
            handleClearMessage(data);
        } else if (type == MessageType.LiteWhiteBoardPageChange.ordinal()) {
            handlePageChangeMessage(data);
        } else if (type == MessageType.LiteWhiteBoardSyncRequest.ordinal()) {
            handleSyncRequestMessage(data);
        } else if (type == MessageType.LiteWhiteBoardFullSync.ordinal()) {
            handleFullSyncMessage(data);
        } else if (type == MessageType.LiteWhiteBoardCapability.ordinal()) {
            // 接收到能力信号，仅记录日志
            Log.i(TAG, "Received capability message");
        }
    }
    
    /**
     * 检查是否为精简版白板消息
     * 
     * @param type 消息类型
     * @return 如果是精简版白板消息返回true，否则返回false
     */
    public boolean isLiteWhiteBoardMessage(int type) {
        // Accepts SwitchWhiteBoardVersion as well. A message of that type is claimed by this
        // check, but handleMessage drops it.
        return type == MessageType.LiteWhiteBoardStroke.ordinal() ||
               type == MessageType.LiteWhiteBoardErase.ordinal() ||
               type == MessageType.LiteWhiteBoardClear.ordinal() ||
               type == MessageType.LiteWhiteBoardPageChange.ordinal() ||
               type == MessageType.LiteWhiteBoardSyncRequest.ordinal() ||
               type == MessageType.LiteWhiteBoardFullSync.ordinal() ||
               type == MessageType.SwitchWhiteBoardVersion.ordinal() ||
               type == MessageType.LiteWhiteBoardCapability.ordinal();
    }
    
    /**
     * 重置状态
     */
    public void reset() {
        // Listeners are cleared at once. A runnable already posted but not yet run then reads null
        // and drops its event, while the instance and its Handler remain.
        currentPageIndex = 0;
        onStrokeReceivedListener = null;
        onEraseReceivedListener = null;
        onClearReceivedListener = null;
        onPageChangeReceivedListener = null;
        onFullSyncReceivedListener = null;
        onSyncRequestReceivedListener = null;
        Log.i(TAG, "DrawingSyncManager reset");
    }
    
    /**
     * 发送RTM频道消息的通用方法
     */
    private void sendMessage(MessageType type, JSONObject data) {
        try {
            JSONObject message = new JSONObject();
            // The envelope carries the enum ordinal under type and the payload under data. Whoever
            // receives the text passes these two fields to handleMessage as its two arguments.
            message.put("type", type.ordinal());
            message.put("data", data);
            RTMSDK.getInstance().sendChannelMessage(message.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to build message", e);
        }
    }
    
    /**
     * 处理笔画消息
     */
    private void handleStrokeMessage(JSONObject data) {
        try {
            int pageIndex = data.getInt("pageIndex");
            // The stroke fields sit beside pageIndex in the same object, as sendStroke writes
            // them. fromJson returns null instead of throwing, hence the separate null check.
            Stroke stroke = Stroke.fromJson(data);
            
            if (stroke == null) {
                Log.e(TAG, "Failed to parse stroke message");
                return;
            }
            
            // Only the values captured here cross to the main thread. The listener field is read
            // when the runnable runs, so a listener set or cleared after posting decides who gets
            // the event.
            mainHandler.post(() -> {
                OnStrokeReceivedListener listener = onStrokeReceivedListener;
                if (listener != null) {
                    listener.onStrokeReceived(pageIndex, stroke);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse stroke message", e);
        }
    }
    
    /**
     * 处理擦除消息
     */
    private void handleEraseMessage(JSONObject data) {
        try {
            int pageIndex = data.getInt("pageIndex");
            // strokeId is only passed through; nothing here checks that the page holds a stroke
            // with that id.
            String strokeId = data.getString("strokeId");
            
            mainHandler.post(() -> {
                OnEraseReceivedListener listener = onEraseReceivedListener;
                if (listener != null) {
                    listener.onEraseReceived(pageIndex, strokeId);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse erase message", e);
        }
    }
    
    /**
     * 处理清空消息
     */
    private void handleClearMessage(JSONObject data) {
        try {
            int pageIndex = data.getInt("pageIndex");
            
            mainHandler.post(() -> {
                OnClearReceivedListener listener = onClearReceivedListener;
                if (listener != null) {
                    listener.onClearReceived(pageIndex);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse clear message", e);
        }
    }
    
    /**
     * 处理页码切换消息
     */
    private void handlePageChangeMessage(JSONObject data) {
        try {
            int pageIndex = data.getInt("pageIndex");
            
            mainHandler.post(() -> {
                OnPageChangeReceivedListener listener = onPageChangeReceivedListener;
                if (listener != null) {
                    listener.onPageChangeReceived(pageIndex);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse page change message", e);
        }
    }
    
    /**
     * 处理同步请求消息
     */
    private void handleSyncRequestMessage(JSONObject data) {
        try {
            int pageIndex = data.getInt("pageIndex");
            
            mainHandler.post(() -> {
                OnSyncRequestReceivedListener listener = onSyncRequestReceivedListener;
                if (listener != null) {
                    listener.onSyncRequestReceived(pageIndex);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse sync request message", e);
        }
    }
    
    /**
     * 处理完整同步消息
     */
    private void handleFullSyncMessage(JSONObject data) {
        try {
            int pageIndex = data.getInt("pageIndex");
            JSONArray strokesArray = data.getJSONArray("strokes");
            
            List<Stroke> strokes = new ArrayList<>();
            for (int i = 0; i < strokesArray.length(); i++) {
                JSONObject strokeJson = strokesArray.getJSONObject(i);
                // A stroke that fails to parse is skipped and the rest still arrive. A missing
                // pageIndex or strokes array, or a non-object entry, drops the whole message
                // through the catch.
                Stroke stroke = Stroke.fromJson(strokeJson);
                if (stroke != null) {
                    strokes.add(stroke);
                }
            }
            
            // The list is built fresh for each message and handed over in sender order. An empty
            // strokes array still produces a callback with an empty list.
            mainHandler.post(() -> {
                OnFullSyncReceivedListener listener = onFullSyncReceivedListener;
                if (listener != null) {
                    listener.onFullSyncReceived(pageIndex, strokes);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse full sync message", e);
        }
    }
}
