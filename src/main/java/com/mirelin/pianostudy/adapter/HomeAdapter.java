/*
 * Binds the home screen's course rows from a CourseModel list, and each model's id chooses between
 * the course card, the empty card and a hidden spacer. Taps leave by two routes. Enter and Book
 * post MessageBusModel events on the default EventBus: code 2007 carries the course id and code
 * 2001 carries nothing. Cancel calls the OnCancelCourseListener set on the adapter. setDataList
 * replaces the list without notifying, so the caller triggers the redraw.
 */
package com.mirelin.pianostudy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.models.CourseModel;
import com.mirelin.common.models.MessageBusModel;
import com.mirelin.pianostudy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页今日课程卡片：id 为 0 是无课卡片，id 为 -1 是平板占位
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.CourseHolder> {

    /**
     * Receives the full model of the row whose Cancel button was tapped.
     */
    public interface OnCancelCourseListener {
        void onCancelCourse(CourseModel model);
    }

    private List<CourseModel> mDataList = new ArrayList<>();

    private Activity mActivity;

    private OnCancelCourseListener onCancelCourseListener;

    public HomeAdapter(Activity activity) {
        mActivity = activity;
    }

    @NonNull
    @Override
    public CourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_course, parent, false);
        return new CourseHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseHolder holder, int position) {
        final CourseModel model = mDataList.get(position);
        // INVISIBLE rather than GONE keeps the spacer row's size. For id 5 the row is visible with
        // only the course card shown. For id 0 the row is visible with only the empty card. For id
        // -1 the row is invisible and both cards are gone. Any id below -1 gives a visible row
        // with neither card.
        holder.itemView.setVisibility(model.getId() == -1 ? View.INVISIBLE : View.VISIBLE);
        holder.emptyCard.setVisibility(model.getId() == 0 ? View.VISIBLE : View.GONE);
        holder.courseCard.setVisibility(model.getId() > 0 ? View.VISIBLE : View.GONE);
        // Non-course rows have no course fields to show, so binding stops here. A recycled holder
        // keeps its old texts and listeners, but they sit inside the hidden course card.
        if (model.getId() <= 0) {
            return;
        }
        holder.tvCourseTime.setText(model.getFormatCourseDay());
        // Only positive ids reach this line, and for them getInstrument() must be non-null; a
        // missing teacher only shows as empty text.
        holder.tvCourseInfo.setText(model.getInstrument().getName() + " · " + model.getFormatCourseType() + " · " + model.getFormatMinute());
        holder.tvTeacherName.setText(model.getTeacher() != null ? model.getTeacher().getNickname() : "");
        // 进入教室（由 HomeActivity.joinRoom 按课程状态打开对应页面）
        holder.btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscriber matches on code 2007 and reads the course id from the model,
                // which is the only thing identifying the course.
                MessageBusModel<Integer> busModel = new MessageBusModel<>(2007);
                busModel.setModel(model.getId());
                EventBus.getDefault().post(busModel);
            }
        });
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (onCancelCourseListener != null) {
                    onCancelCourseListener.onCancelCourse(model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setDataList(List<CourseModel> mDataList) {
        this.mDataList = mDataList;
    }

    public void setOnCancelCourseListener(OnCancelCourseListener onCancelCourseListener) {
        this.onCancelCourseListener = onCancelCourseListener;
    }

    class CourseHolder extends RecyclerView.ViewHolder {
        private View courseCard, emptyCard, btnEnter, btnCancel, btnBook;
        private TextView tvCourseTime, tvCourseInfo, tvTeacherName;

        public CourseHolder(@NonNull View itemView) {
            super(itemView);
            courseCard = itemView.findViewById(R.id.course_card);
            emptyCard = itemView.findViewById(R.id.empty_card);
            tvCourseTime = itemView.findViewById(R.id.tv_course_time);
            tvCourseInfo = itemView.findViewById(R.id.tv_course_info);
            tvTeacherName = itemView.findViewById(R.id.tv_teacher_name);
            btnEnter = itemView.findViewById(R.id.btn_enter);
            btnCancel = itemView.findViewById(R.id.btn_cancel);
            btnBook = itemView.findViewById(R.id.btn_book);
            // 去约课：切换到约课 Tab
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wired once in the constructor rather than on each bind, since the event
                    // takes nothing from the row; code 2001 goes out with no model.
                    EventBus.getDefault().post(new MessageBusModel<Object>(2001));
                }
            });
        }
    }
}
