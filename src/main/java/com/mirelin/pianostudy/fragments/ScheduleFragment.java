/*
 * Shows the user's weekly lesson schedule. initData fetches the schedule on a ThreadPoolManager
 * thread, and buildListItemModel flattens it into day-header and lesson rows ordered Monday to
 * Sunday. Those rows are drawn on the UI thread together with a summary line, or the empty view is
 * shown instead. initData runs on every onCreateView, when the fixed-schedule screen returns with
 * request code 1001, and after a course-based delete succeeds. mActivity is set in onAttach and
 * cleared in onDetach, so background work checks it before it posts to the UI thread.
 */
package com.mirelin.pianostudy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelin.common.constant.WebUrls;
import com.mirelin.common.models.ScheduleItemModel;
import com.mirelin.common.models.ScheduleModel;
import com.mirelin.common.models.TimeModel;
import com.mirelin.common.services.CourseService;
import com.mirelin.common.utils.ThreadPoolManager;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.common.viewmodels.ScheduleListItemModel;
import com.mirelin.common.viewmodels.ScheduleModelView;
import com.mirelin.pianostudy.R;
import com.mirelin.pianostudy.adapter.ScheduleAdapter;
import com.mirelin.pianostudy.listeners.OnRemoveScheduleListener;
import com.mirelin.pianostudy.utils.ContainerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ScheduleFragment extends BaseFragment {

    /**
     * Non-null only between onAttach and onDetach; background runnables read it to decide whether
     * they may still post UI work.
     */
    private Activity mActivity;
    private View mEmptyView;
    private View mBtnFixed;
    private View mBtnTemporary;
    private ProgressBar mLoading;

    private TextView txtTimezoneTitle;
    private TextView txtTimezoneValue;
    private TextView tvScheduleSummary;
    private RecyclerView listView;
    private Button btnSettingSchedule;

    private ScheduleAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context type throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited root view is inflated once and reused, but initView and initData still run
        // on every call, so listeners are rebound and the schedule is reloaded each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        }
        initView();
        initData();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mEmptyView = mRootView.findViewById(R.id.empty_view);
        mBtnFixed = mRootView.findViewById(R.id.btn_fixed);
        mBtnTemporary = mRootView.findViewById(R.id.btn_temporary);

        mLoading = mRootView.findViewById(R.id.loading);
        txtTimezoneTitle = mRootView.findViewById(R.id.txtTimezoneTitle);
        txtTimezoneValue = mRootView.findViewById(R.id.txtTimezoneValue);
        tvScheduleSummary = mRootView.findViewById(R.id.tvScheduleSummary);
        listView = mRootView.findViewById(R.id.listView);

        btnSettingSchedule = mRootView.findViewById(R.id.btn_setting_schedule);
        // This button may be absent from the layout, so its listener is attached only when it is
        // found.
        if (btnSettingSchedule != null) {
            btnSettingSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1001 is the one onActivityResult checks to reload the schedule
                    // after this screen closes.
                    ContainerUtil.openResult(mActivity, WebUrls.getFixedScheduleUrl(), 1001);
                }
            });
        }

        mBtnFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContainerUtil.openResult(mActivity, WebUrls.getFixedScheduleUrl(), 1001);
            }
        });
        mBtnTemporary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened without a request code, so returning from the temporary-schedule screen
                // does not trigger a reload.
                ContainerUtil.open(mActivity, WebUrls.getTemporarySchedule());
            }
        });
    }

    /**
     * 将 ScheduleModel 处理为按星期聚合的列表展示结构
     */
    private List<ScheduleListItemModel> buildListItemModel(final ScheduleModel scheduleModel) {
        // 按星期聚合 schedules + times
        ScheduleItemModel[] schedules = scheduleModel.getSchedules();
        // Keyed by day-of-week (1 = Monday … 7 = Sunday, as the expansion loop expects); one
        // lesson row is added per time slot, so a schedule with three times yields three rows.
        Map<Integer, List<ScheduleListItemModel>> itemsByDay = new LinkedHashMap<>();
        if (schedules != null) {
            for (int i = 0; i < schedules.length; i++) {
                ScheduleItemModel schedule = schedules[i];
                TimeModel[] times = schedule.getTimes();
                if (times != null) {
                    for (int j = 0; j < times.length; j++) {
                        TimeModel time = times[j];
                        int day = time.getDayOfWeek();
                        List<ScheduleListItemModel> list = itemsByDay.get(day);
                        if (list == null) {
                            list = new ArrayList<>();
                            itemsByDay.put(day, list);
                        }

                        ScheduleListItemModel listItem = new ScheduleListItemModel();
                        // Id 1 marks a lesson row and id 0 a day header; the summary count and the
                        // adapter's row types depend on this split.
                        listItem.setId(1);
                        listItem.setTeacher(schedule.getTeacher());
                        listItem.setInstruments(schedule.getInstruments());
                        listItem.setTime(time);
                        list.add(listItem);
                    }
                }
            }
        }

        // 展开为列表：先插入该星期的日头（id=0），再插入该星期的条目（id=1）
        List<ScheduleListItemModel> result = new ArrayList<>();
        // Fixed Monday-to-Sunday order, and days with no slots get no header, e.g. A at days 1 and
        // 3 plus B at day 1 gives [header 1, A, B, header 3, A]; any day value outside 1–7 is
        // dropped.
        for (int d = 1; d <= 7; d++) {
            List<ScheduleListItemModel> list = itemsByDay.get(d);
            if (list != null && list.size() > 0) {
                ScheduleListItemModel headerItem = new ScheduleListItemModel();
                headerItem.setId(0);
                headerItem.setDayOfWeek(d);
                result.add(headerItem);
                for (ScheduleListItemModel item :
                        list) {
                    result.add(item);
                }
            }
        }

        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fixed-schedule screen, opened with 1001, causes a refresh; other results are
        // ignored.
        if (requestCode == 1001) {
            initData();
        }
    }

    @Override
    public void initData() {
        super.initData();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || mActivity == null) {
                    // 已经detach了，不需要再访问activity，
                    return;
                }
                // 请求期间可能被detach（mActivity置空），后续使用这里取到的activity
                final Activity activity = mActivity;
                // Blocking service call, made on the pool thread rather than the UI thread.
                final ScheduleModelView scheduleInfo = CourseService.getMySchedule();
                final List<ScheduleListItemModel> listData = new ArrayList<>();
                final ScheduleModel scheduleModels;
                // A null response, a status other than "0", or null data all leave scheduleModels
                // null and listData empty, which hides the summary and shows the empty view.
                if (scheduleInfo == null || !"0".equals(scheduleInfo.getStatus()) || scheduleInfo.getData() == null) {
                    scheduleModels = null;
                } else {
                    scheduleModels = scheduleInfo.getData();
                    List<ScheduleListItemModel> items = buildListItemModel(scheduleModels);
                    listData.clear();
                    listData.addAll(items);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.setVisibility(View.GONE);

                        // 顶部摘要：开始日期 + 每周固定课计数
                        if (scheduleModels != null && listData.size() > 0) {
                            // Counts every non-header row, i.e. weekly time slots: [header 1, A,
                            // B, header 3, A] gives 3.
                            int lessonCount = 0;
                            for (ScheduleListItemModel item : listData) {
                                if (item.getId() != 0) {
                                    lessonCount++;
                                }
                            }
                            String startDate = scheduleModels.getStartDate();
                            // 格式化日期：仅取 yyyy-MM-dd
                            if (startDate != null && startDate.length() >= 10) {
                                startDate = startDate.substring(0, 10);
                            }
                            String summaryPrefix = (startDate == null ? "" : startDate) + " 至以后";
                            String summaryCount = " · 每周共 " + lessonCount + " 个固定课计划";

                            SpannableString sp = new SpannableString(summaryPrefix + summaryCount);
                            // Colours only the start-date prefix; the weekly count keeps the
                            // view's default colour.
                            sp.setSpan(new ForegroundColorSpan(0xFF5394C5), 0, summaryPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvScheduleSummary.setText(sp);
                            tvScheduleSummary.setVisibility(View.VISIBLE);
                        } else {
                            tvScheduleSummary.setVisibility(View.GONE);
                        }

                        if (listData.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // A fresh adapter is built on each load, so the list always reflects
                            // the latest fetch.
                            adapter = new ScheduleAdapter(activity);
                            adapter.setOnRemoveScheduleListener(new OnRemoveScheduleListener() {
                                @Override
                                public void onSingleRemoved(int appointId) {
                                    // The id passed here goes to the course-based delete, which
                                    // reloads the list on success; onRemoved is left empty.
                                    removeScheduleByCourseId(appointId);
                                }

                                @Override
                                public void onRemoved(int courseId) {
                                }
                            });
                            adapter.setDataList(listData);
                            listView.setLayoutManager(new LinearLayoutManager(activity));

                            listView.setAdapter(adapter);
                            mEmptyView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                        // Called after each render; every background task here calls
                        // initThreadPool again before executeRunable.
                        ThreadPoolManager.getInstance().shutdownExecutor();
                    }
                });
            }
        };
        // 手动执行这个初始化方法
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(run);

        // Runs right after the fetch is queued, without waiting for it; in the Asia/Shanghai zone
        // the timezone views keep their layout visibility.
        TimeZone tz = TimeZone.getDefault();
        if (!tz.getID().equals("Asia/Shanghai")) {
            // 不是中国的时区
            txtTimezoneTitle.setVisibility(View.VISIBLE);
            txtTimezoneValue.setVisibility(View.VISIBLE);
            StringBuilder tvText = new StringBuilder();
            // Combines the long zone name with its short form, inside full-width parentheses.
            tvText.append(tz.getDisplayName()).append("（").append(tz.getDisplayName(false, TimeZone.SHORT)).append("）");
            txtTimezoneValue.setText(tvText.toString());
        }
    }

    /**
     * Returns the date of the nearest class day counted from today inclusive, as yyyy-MM-dd, e.g.
     * today Friday (5) with days {1, 3} gives diffs 3 and 5, so next Monday; an empty set returns
     * "".
     */
    private String getNearestClassDate(Set<Integer> daysOfWeek) {
        if (daysOfWeek.isEmpty()) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        // 转换为 1=周一, 7=周日
        if (today == Calendar.SUNDAY) {
            today = 7;
        } else {
            today = today - 1;
        }

        int minDaysDiff = Integer.MAX_VALUE;
        for (int day : daysOfWeek) {
            int diff;
            if (day > today) {
                diff = day - today;
            } else if (day == today) {
                diff = 0;
            } else {
                // Wraps into next week: today 5 and day 1 give 7 - 5 + 1 = 3.
                diff = 7 - today + day;
            }
            if (diff < minDaysDiff) {
                minDaysDiff = diff;
            }
        }

        Calendar nextDate = Calendar.getInstance();
        nextDate.add(Calendar.DAY_OF_MONTH, minDaysDiff);
        // Formats in the device's default time zone and locale, the same ones Calendar.getInstance
        // used.
        return new SimpleDateFormat("yyyy-MM-dd").format(nextDate.getTime());
    }

    /**
     * Deletes by schedule id on a pool thread; on status "0" it calls initData directly from that
     * thread, and failures are ignored.
     */
    private void removeSchedule(final int id) {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                ResponseResultModel result = CourseService.deleteSchedule(id);
                if (result != null && "0".equals(result.getStatus())) {
                    initData();
                }
            }
        });
    }

    /**
     * On success the reload is posted to the UI thread, but only if the fragment is still
     * attached; failed deletes change nothing on screen.
     */
    private void removeScheduleByCourseId(final int courseId) {
        ThreadPoolManager.getInstance().initThreadPool();
        ThreadPoolManager.getInstance().executeRunable(new Runnable() {
            @Override
            public void run() {
                ResponseResultModel result = CourseService.deleteScheduleByCourseId(courseId);
                if (result != null && "0".equals(result.getStatus()) && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                }
            }
        });
    }
}
