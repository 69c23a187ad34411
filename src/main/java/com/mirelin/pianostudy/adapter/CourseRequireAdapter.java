/*
 * Binds each requirement option's text into a row inflated from adapter_course_require, one row
 * per list item, all rows of one type.
 */
package com.mirelin.pianostudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.models.CourseRequirementOptionModel;
import com.mirelin.pianostudy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程要求列表（首项为要求描述，其后为各要求选项）
 */
public class CourseRequireAdapter extends RecyclerView.Adapter<CourseRequireAdapter.RequireHolder> {

    /**
     * Starts empty, so the list shows no rows until setDataList supplies data.
     */
    private List<CourseRequirementOptionModel> mDataList = new ArrayList<>();

    private Context mContext;

    public CourseRequireAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public RequireHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_course_require, parent, false);
        return new RequireHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RequireHolder holder, int position) {
        holder.tvOption.setText(mDataList.get(position).getOption());
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setDataList(List<CourseRequirementOptionModel> mDataList) {
        // Keeps the caller's list itself rather than a copy and triggers no redraw; the
        // RecyclerView shows new data only after a notify call.
        this.mDataList = mDataList;
    }

    class RequireHolder extends RecyclerView.ViewHolder {
        private TextView tvOption;

        public RequireHolder(@NonNull View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on every bind.
            tvOption = itemView.findViewById(R.id.tv_option);
        }
    }
}
