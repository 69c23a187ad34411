/*
 * Lists weekly appointments (AppointModel), each row showing weekday and time, instrument, length
 * and teacher. Each row has a cancel control that hands the appointment id to
 * OnRemoveScheduleListener.onSingleRemoved. The adapter removes nothing itself, and setDataList
 * does not notify, so the listener's side must supply the new list and trigger the redraw.
 */
package com.mirelin.pianostudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.models.AppointModel;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.listeners.OnRemoveScheduleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的约课列表，可逐个取消
 */
public class TeacherScheduleAdapter extends RecyclerView.Adapter<TeacherScheduleAdapter.AppointHolder> {

    private List<AppointModel> mDataList = new ArrayList<>();

    private Context mContext;

    private OnRemoveScheduleListener onRemoveScheduleListener;

    public TeacherScheduleAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public AppointHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_course, parent, false);
        return new AppointHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AppointHolder holder, int position) {
        final AppointModel model = mDataList.get(position);
        // dayOfWeek runs from 1 to 7 and indexes the seven-character string at dayOfWeek - 1. For
        // example, 3 picks 三, giving "每周三 " followed by the time. Values outside 1..7 throw
        // StringIndexOutOfBoundsException.
        holder.tvTime.setText("每周" + "一二三四五六日".charAt(model.getDayOfWeek() - 1) + " " + model.getTime());
        // Instrument and teacher may be missing, and then show as empty text.
        holder.tvInstrumentName.setText(model.getInstruments() != null ? model.getInstruments().getName() : "");
        // Plain integer minutes with the unit suffix, e.g. 45 becomes "45分钟".
        holder.tvMinutes.setText(model.getMinutes() + "分钟");
        holder.tvTeacherName.setText(model.getTeacher() != null ? model.getTeacher().getName() : "");
        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRemoveScheduleListener != null) {
                    // Only the id leaves the adapter, and the tap does nothing when no listener is
                    // set.
                    onRemoveScheduleListener.onSingleRemoved(model.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setDataList(List<AppointModel> mDataList) {
        this.mDataList = mDataList;
    }

    public void setOnRemoveScheduleListener(OnRemoveScheduleListener onRemoveScheduleListener) {
        this.onRemoveScheduleListener = onRemoveScheduleListener;
    }

    class AppointHolder extends RecyclerView.ViewHolder {
        private TextView tvTime, tvInstrumentName, tvMinutes, tvTeacherName, tvCancel;

        public AppointHolder(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvInstrumentName = itemView.findViewById(R.id.tvInstrumentName);
            tvMinutes = itemView.findViewById(R.id.tvMinutes);
            tvTeacherName = itemView.findViewById(R.id.tvTeacherName);
            tvCancel = itemView.findViewById(R.id.tvCancel);
        }
    }
}
