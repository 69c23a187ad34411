/*
 * Shows a schedule grouped by day, where any item whose id is 0 is a day header and every other
 * item is a course card. Each course card picks its divider, background and bottom margin from its
 * neighbours, so consecutive cards under one header join into one card. Tapping a card's cancel
 * link opens a confirm dialog, and confirming hands the appointment id to the registered
 * OnRemoveScheduleListener. getItemViewType and onBindViewHolder both use the id == 0 test, and
 * the holder casts depend on the two staying in step.
 */
package com.mirelin.pianostudy.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.viewmodels.ScheduleListItemModel;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.components.dialog.AlertDialogConfrim;
import com.mirelin.pianostudy.listeners.OnRemoveScheduleListener;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter {

    private List<ScheduleListItemModel> mDataList = new ArrayList<>();

    private Context mContext;

    /**
     * Holds the most recently created dialog; each tap on cancel builds a new one and replaces it.
     */
    private AlertDialogConfrim confrim;

    public ScheduleAdapter(Context c) {
        mContext = c;
    }

    /**
     * Builds and shows a two-button confirm dialog. Positive dismisses it and, if a listener is
     * set, reports appointId through onSingleRemoved. Negative only dismisses it. The window is
     * given a transparent background and stretched to full width with wrapped height, and it is
     * stored in confrim before being returned.
     */
    private Dialog showDialog(String message, String title,
                              int teacherId, int appointId) {
        AlertDialogConfrim.Builder builder = new AlertDialogConfrim.Builder();
        builder.setTitle(title).setSureText(mContext.getString(R.string.alert_btn_ok))
                .setDialogListener(new AlertDialogConfrim.OnDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        // With no listener registered, confirming just closes the dialog and
                        // nothing is removed.
                        if (getOnRemoveScheduleListener() != null) {
                            getOnRemoveScheduleListener().onSingleRemoved(appointId);
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).setCancelText(mContext.getString(R.string.alert_btn_cancel))
                .setMessage(message);
        confrim = builder.create(mContext);
        Window window = confrim.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置宽和高
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.WRAP_CONTENT);
        }
        confrim.show();
        return confrim;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 comes from getItemViewType for items with id 0; every other type gets the course
        // layout.
        if (viewType == 2) {
            //日程头
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_day_header, parent, false);
            return new DayHeaderHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_course, parent, false);
            return new CourseHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ScheduleListItemModel model = mDataList.get(position);
        // This must match getItemViewType, otherwise the cast to DayHeaderHolder or CourseHolder
        // fails with ClassCastException.
        if (model.getId() == 0) {  //日程头
            bindDayHeaderItemData((DayHeaderHolder) holder, model);
        } else {
            bindScheduleItemData((CourseHolder) holder, model, position);
        }
    }

    /**
     * 绑定日历头数据
     */
    private void bindDayHeaderItemData(DayHeaderHolder holder, ScheduleListItemModel model) {
        holder.tvDayOfWeek.setText(model.getFormatDayOfWeek());
    }

    /**
     * 绑定日历列表数据
     */
    private void bindScheduleItemData(CourseHolder holder, final ScheduleListItemModel model,
                                      int position) {
        holder.tvTime.setText(model.getTime().getTime());
        holder.tvInstrumentName.setText(model.getInstruments().getName());
        holder.tvMinutes.setText(model.getFormatMinutes());
        holder.tvClassType.setText(model.getTime().getFormatCourseType());
        if (model.getTeacher() != null) {
            holder.tvTeacherName.setText(model.getTeacher().getName());
            holder.tvTeacherName.setVisibility(View.VISIBLE);
        } else {
            holder.tvTeacherName.setVisibility(View.GONE);
        }
        // Underlines the cancel text so it reads as a link; this runs on every bind because
        // holders are reused.
        holder.tvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Model values are captured when the row is bound, so the dialog uses the
                // appointment id of the item bound to this row.
                showDialog(mContext.getString(R.string.cancel_schedule_confirm),
                        mContext.getString(R.string.cancel_schedule_title),
                        model.getTeacher() != null ? model.getTeacher().getId() : 0,
                        model.getTime().getAppointId());
            }
        });
        // A divider appears only when the previous item is also a course. For [header, A, B,
        // header, C], A and C get no divider and B gets one.
        if (position > 0 && mDataList.get(position - 1).getId() != 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // A card followed by another course card uses the middle background with no bottom margin,
        // so the two join. The last item, or a card before a header, closes the group with the
        // bottom background and a 12dp gap. In [header, A, B, header, C], A is middle while B and
        // C are bottom.
        if (position != mDataList.size() - 1 && mDataList.get(position + 1).getId() != 0) {
            holder.itemView.setBackgroundResource(R.drawable.schedule_card_middle_bg);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // The margin is changed only when the parent supplies MarginLayoutParams; with other
            // params it is left as is.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            }
        } else {
            holder.itemView.setBackgroundResource(R.drawable.schedule_card_bottom_bg);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = dpToPx(12);
            }
        }
    }

    /**
     * Multiplies by the screen density and truncates toward zero. At density 2.75, 12dp is 33.0
     * and gives 33px; at 1.33 it is 15.96 and gives 15px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        ScheduleListItemModel model = mDataList.get(position);
        if (model.getId() == 0) {  //日程头
            return 2;
        } else {  //数据列表
            return 1;
        }
    }

    /**
     * Stores the caller's list reference; the adapter does not notify RecyclerView, so the caller
     * has to.
     */
    public void setDataList(List<ScheduleListItemModel> mDataList) {
        this.mDataList = mDataList;
    }

    class CourseHolder extends RecyclerView.ViewHolder {
        //上课时间
        public TextView tvTime;
        // 乐器名称
        public TextView tvInstrumentName;
        // 课时分钟
        public TextView tvMinutes;
        // 课程的类型
        public TextView tvClassType;
        // 消费的额度
        public TextView tvClassConsume;
        // 老师名称
        public TextView tvTeacherName;
        // 取消
        public TextView tvCancel;
        // 孤零的分割线
        public View divider;

        public CourseHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);//上课时间
            tvInstrumentName = itemView.findViewById(R.id.tvInstrumentName);// 乐器名称
            tvMinutes = itemView.findViewById(R.id.tvMinutes); // 课时分钟
            tvClassConsume = itemView.findViewById(R.id.tvClassConsume);//消费额度
            tvClassType = itemView.findViewById(R.id.tvClassType);//课程的类型
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName); // 老师名称
            tvCancel = itemView.findViewById(R.id.tvCancel);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    class DayHeaderHolder extends RecyclerView.ViewHolder {
        public TextView tvDayOfWeek;

        public DayHeaderHolder(View itemView) {
            super(itemView);
            tvDayOfWeek = itemView.findViewById(R.id.tvDayOfWeek);
        }
    }

    private OnRemoveScheduleListener onRemoveScheduleListener;

    public OnRemoveScheduleListener getOnRemoveScheduleListener() {
        return onRemoveScheduleListener;
    }

    public void setOnRemoveScheduleListener(OnRemoveScheduleListener onRemoveScheduleListener) {
        this.onRemoveScheduleListener = onRemoveScheduleListener;
    }
}
