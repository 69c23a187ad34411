/*
 * Lets a RecyclerView be reordered by long-press dragging, up and down only, with swiping turned
 * off. While an item is dragged, onMove only tells the adapter to move the item views and leaves
 * the backing data alone. onSelectedChanged records the position where the drag started in
 * longClickPosition; clearView then reports that start position and the drop position through the
 * RequestDouble callback, which is where the data reorder has to happen.
 */
package com.mirelin.pianostudy.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.models.MusicScoreModel;

import java.util.List;

public  class TouchHelper extends ItemTouchHelper.Callback{

    private List<MusicScoreModel> list;

    private RecyclerView.Adapter recycleViewAdapter;
    private Context activity;
    /**
     * Called from clearView with the drag's start and end positions; may be null, in which case
     * drops are not reported.
     */
    private RequestDouble<Integer,Integer> mRequestResult;
    /**
     * Stays -1 until an item is first selected; after that it keeps the position of the most
     * recent drag start.
     */
    private int longClickPosition=-1;

    /**
     * Integer1 and Integer2 are type parameters, not java.lang.Integer; this class binds both to
     * Integer.
     */
    public interface RequestDouble<Integer1, Integer2> {
       void result(Integer1 fromPosition, Integer2 toPosition);
    }

    public TouchHelper(Context activity,List<MusicScoreModel>list, RecyclerView.Adapter recyclerViewAdapter,RequestDouble<Integer,Integer> request){
        Log.d("dddd","into TouchHelper");
        this.list=list;
        this.recycleViewAdapter=recyclerViewAdapter;
        this.activity=activity;

        this.mRequestResult=request;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning true lets a long press start a drag with no extra touch handling.
        return true;
    }


    /**
     * 设置拖动方向，使用makeMovementFlags方法封装：只允许上下拖动，不支持侧滑
     *
     * @param recyclerView 列表布局
     * @param viewHolder   列表项
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags=ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // With no swipe flags, ItemTouchHelper never starts a swipe, so onSwiped is not reached.
        int swipeFlags=0;
        return makeMovementFlags(dragFlags,swipeFlags);
    }

    /**
     *
     * @param recyclerView  列表布局
     * @param fromViewHolder 拖动项的viewholder
     * @param toViewHolder   拖动目标项的viewholer
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder fromViewHolder, @NonNull RecyclerView.ViewHolder toViewHolder) {
        // Stops the parent view from taking over the touch stream mid-drag, which would otherwise
        // cancel the drag.
        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        int fromPosition = fromViewHolder.getAdapterPosition();//得到拖动ViewHolder的position
        int toPosition = toViewHolder.getAdapterPosition();//得到目标ViewHolder的position
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
            }
        }
        Log.d("dddd=============", " movementFlags = "+getMovementFlags(recyclerView,fromViewHolder));
        // 通知适配器显示item的移动
        recycleViewAdapter.notifyItemMoved(fromPosition,toPosition);
        // Only the adapter was notified; the list is not reordered here, so the data catches up
        // only through the callback in clearView.
        Log.d("dddd=============", " fromPosition = "+fromPosition+" toPosition"+toPosition);
        // Returning true accepts the move, so ItemTouchHelper treats the target slot as the new
        // position and keeps dragging from there.
        return true;
    }

    /**
     *
     * @param viewHolder 侧滑的item
     * @param i           侧滑的方向
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     *
     * @param viewHolder  选中的item
     * @param actionState 选中状态
     */
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            // Set when the drag begins; when the item is dropped, ItemTouchHelper calls this with
            // a null viewHolder, so the start position survives until clearView.
            longClickPosition = viewHolder.getAdapterPosition();
            Log.d("adapterPosition=====", "adapterPosition22222="+longClickPosition);
        }
        super.onSelectedChanged(viewHolder, actionState);

    }

    /**
     *
     * @param recyclerView 布局列表
     * @param viewHolder    恢复的item
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // This is the drop position; for example, dragging from slot 2 to slot 5 calls result(2,
        // 5).
        int  adapterPosition = viewHolder.getAdapterPosition();
        //接口回调监听adapter中数据改变、然后刷新
        if(mRequestResult!=null){
            mRequestResult.result(longClickPosition,adapterPosition);
        }

        Log.d("adapterPosition=====", "adapterPosition="+adapterPosition);
        // The superclass resets the view's drag visuals, so it must still run after the callback.
        super.clearView(recyclerView, viewHolder);
    }
}
