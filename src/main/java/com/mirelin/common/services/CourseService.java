/*
 * Static calls for courses, rooms, appointments, requirements and music scores, each building a
 * path, sending it through a BaseService helper and mapping the JSON reply onto a view model with
 * Gson. The methods differ in failure handling, which callers must respect. getTodayCourse,
 * getStudentCourse and getMyAppointSchedule return null unless the body exists and isRequestOK
 * passes. deleteSchedule and deleteScheduleByCourseId return an empty ResponseResultModel in that
 * case. Every other method returns an empty view model only when no body came back, and otherwise
 * parses whatever arrived, including a non-zero status.
 */
package com.mirelin.common.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirelin.common.constant.Constant;
import com.mirelin.common.models.CourseRequirementModel;
import com.mirelin.common.models.MusicScoreModel;
import com.mirelin.common.viewmodels.AppointModelView;
import com.mirelin.common.viewmodels.CourseModelView;
import com.mirelin.common.viewmodels.MusicScoreModelView;
import com.mirelin.common.viewmodels.RequestMusicScoreModel;
import com.mirelin.common.viewmodels.RequestMusicScorePageModel;
import com.mirelin.common.viewmodels.RequireModelView;
import com.mirelin.common.viewmodels.ResponseResultModel;
import com.mirelin.common.viewmodels.RoomModelView;
import com.mirelin.common.viewmodels.ScheduleModelView;
import com.mirelin.common.viewmodels.SimpleCourseModelView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CourseService extends BaseService {

    /**
     * Chooses the teacher or the student index path from the static Constant.IS_TEACHER flag at
     * call time; a missing body or a failed isRequestOK check returns null, not an empty model.
     */
    public static CourseModelView getTodayCourse() {
        CourseModelView courses = null;
        JSONObject jsonObject = fetchGet(Constant.IS_TEACHER ? "/course/index/teacher" : "/course/index/student");
        if (jsonObject != null && isRequestOK(jsonObject)) {
            Gson gson = new GsonBuilder().create();
            courses = gson.fromJson(jsonObject.toString(), CourseModelView.class);
        }
        return courses;
    }

    /**
     * Returns null rather than an empty CourseModelView when the request fails or its status is
     * not 0.
     */
    public static CourseModelView getStudentCourse() {
        CourseModelView courses = null;
        JSONObject jsonObject = fetchGet("/course/student");
        if (jsonObject != null && isRequestOK(jsonObject)) {
            Gson gson = new GsonBuilder().create();
            courses = gson.fromJson(jsonObject.toString(), CourseModelView.class);
        }
        return courses;
    }

    /**
     * Same null-on-failure rule as getStudentCourse, parsed into AppointModelView.
     */
    public static AppointModelView getMyAppointSchedule() {
        AppointModelView courses = null;
        JSONObject jsonObject = fetchGet("/course/student/appoint");
        if (jsonObject != null && isRequestOK(jsonObject)) {
            Gson gson = new GsonBuilder().create();
            courses = gson.fromJson(jsonObject.toString(), AppointModelView.class);
        }
        return courses;
    }

    /**
     * The course id is appended to the path directly, so 42 requests /course/42. No status check
     * is made, so an error body is parsed like a success.
     */
    public static SimpleCourseModelView getCourseDetail(int courseId) {
        SimpleCourseModelView courseModelView;
        String url = "/course/" + courseId;

        JSONObject json = fetchGet(url);

        if (json != null) {
            Gson gson = new GsonBuilder().create();
            courseModelView = gson.fromJson(json.toString(), SimpleCourseModelView.class);
        } else {
            courseModelView = new SimpleCourseModelView();
        }

        return courseModelView;
    }

    /**
     * Media type shared by every JSON body this class posts.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The forceEnter query is added only when it is true, so courseId 42 with forceEnter gives
     * /course/join/42?forceEnter=true, and without it /course/join/42. The POST body is always the
     * empty JSON object {}.
     */
    public static RoomModelView getRoomDetail(int courseId, boolean forceEnter) {
        RoomModelView roomModelView;
        String url = "/course/join/" + courseId;
        if (forceEnter) {
            url = url + "?forceEnter=" + forceEnter;
        }
        JSONObject json = fetchPost(url, RequestBody.create(JSON, "{}"));
        if (json != null) {
            Gson gson = new GsonBuilder().create();
            roomModelView = gson.fromJson(json.toString(), RoomModelView.class);
        } else {
            roomModelView = new RoomModelView();
        }
        return roomModelView;
    }

    /**
     * Leaving uses DELETE on /course/logout/room/ plus the id, for example /course/logout/room/42.
     */
    public static ResponseResultModel leaveRoom(int courseId) {
        ResponseResultModel responseResultModel;
        String url = "/course/logout/room/" + courseId;
        JSONObject jsonObject = fetchDelete(url);
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    public static ScheduleModelView getMySchedule() {
        ScheduleModelView courses = null;
        // Passes true for shouldIncludeTZ, the only call in this class that does.
        JSONObject jsonObject = fetchGet("/course/student/schedule", true);
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            courses = gson.fromJson(jsonObject.toString(), ScheduleModelView.class);
        } else {
            // A null body yields an empty ScheduleModelView, unlike getMyAppointSchedule, which
            // returns null.
            courses = new ScheduleModelView();
        }
        return courses;
    }

    public static MusicScoreModelView importLastMusicScore(int musicScoreId, int courseId) {
        MusicScoreModelView musicScoreModelView;
        // The score id goes in the path and the course id in the query: score 7 and course 42 give
        // /course/last/music/score/7?courseId=42.
        String urlparam = "/course/last/music/score/" + musicScoreId;
        String url = urlparam + "?courseId=" + courseId;

        JSONObject json = fetchGet(url);
        if (json != null) {
            Gson gson = new GsonBuilder().create();
            musicScoreModelView = gson.fromJson(json.toString(), MusicScoreModelView.class);
        } else {
            musicScoreModelView = new MusicScoreModelView();
        }
        return musicScoreModelView;
    }

    public static RequireModelView importLastRequire(int courseId) {
        RequireModelView requirementModelView;
        // Only the course id is sent, as a path segment: 42 gives /course/last/requirements/42.
        String url = "/course/last/requirements/" + courseId;

        JSONObject json = fetchGet(url);
        if (json != null) {
            Gson gson = new GsonBuilder().create();
            requirementModelView = gson.fromJson(json.toString(), RequireModelView.class);
        } else {
            requirementModelView = new RequireModelView();
        }
        return requirementModelView;
    }

    /**
     * Targets /appoint/teacher/ plus the id. When the body is missing or isRequestOK fails, the
     * server's reply is dropped and a new empty ResponseResultModel is returned, so callers cannot
     * read the error details.
     */
    public static ResponseResultModel deleteSchedule(int id) {
        ResponseResultModel responseResultModel = null;
        String url = "/appoint/teacher/" + id;
        JSONObject jsonObject = fetchDelete(url);
        if (jsonObject != null && isRequestOK(jsonObject)) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * Same handling as deleteSchedule but on /appoint/ plus the course id. removeScheduleById
     * sends the same path shape yet parses non-OK replies instead of discarding them.
     */
    public static ResponseResultModel deleteScheduleByCourseId(int courseId) {
        ResponseResultModel responseResultModel = null;
        String url = "/appoint/" + courseId;
        JSONObject jsonObject = fetchDelete(url);
        if (jsonObject != null && isRequestOK(jsonObject)) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * Serialises the whole requirement model with a default Gson and posts it as JSON to
     * /course/ready/require.
     */
    public static ResponseResultModel saveCourseRequire(CourseRequirementModel requireModel) {
        ResponseResultModel responseResultModel;
        JSONObject jsonObject = fetchPost("/course/ready/require", RequestBody.create(JSON, new Gson().toJson(requireModel)));
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * Copies each score's id and type into a new page entry at the same index, marks every entry
     * sync true, and sends them with the course id via setMusicScores. An empty array sends an
     * empty list; a null array throws NullPointerException at length.
     */
    public static ResponseResultModel saveCourseMusicScore(MusicScoreModel[] musicScoreModels, int courseId) {
        ResponseResultModel responseResultModel;
        RequestMusicScoreModel requestMusicScoreModel = new RequestMusicScoreModel();
        requestMusicScoreModel.setCourseId(courseId);
        RequestMusicScorePageModel[] requestMusicScorePageModels = new RequestMusicScorePageModel[musicScoreModels.length];
        for (int i = 0; i < musicScoreModels.length; i++) {
            requestMusicScorePageModels[i] = new RequestMusicScorePageModel();
            requestMusicScorePageModels[i].setMusicScoreId(musicScoreModels[i].getId());
            requestMusicScorePageModels[i].setMusicScoreType(musicScoreModels[i].getMusicScoreType());
            requestMusicScorePageModels[i].setSync(true);
        }
        requestMusicScoreModel.setMusicScores(requestMusicScorePageModels);

        JSONObject jsonObject = fetchPost("/course/ready/music", RequestBody.create(JSON, new Gson().toJson(requestMusicScoreModel)));
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * Builds the same id and type entries in input order, which is the order the server receives.
     * It does not call setSync, and it stores the array through setMusicScoreList rather than
     * setMusicScores.
     */
    public static ResponseResultModel saveCourseMusicScoreSort(MusicScoreModel[] musicScoreModels, int courseId) {
        ResponseResultModel responseResultModel;
        RequestMusicScoreModel requestMusicScoreModel = new RequestMusicScoreModel();
        requestMusicScoreModel.setCourseId(courseId);
        RequestMusicScorePageModel[] requestMusicScorePageModels = new RequestMusicScorePageModel[musicScoreModels.length];
        for (int i = 0; i < musicScoreModels.length; i++) {
            requestMusicScorePageModels[i] = new RequestMusicScorePageModel();
            requestMusicScorePageModels[i].setMusicScoreId(musicScoreModels[i].getId());
            requestMusicScorePageModels[i].setMusicScoreType(musicScoreModels[i].getMusicScoreType());
        }
        requestMusicScoreModel.setMusicScoreList(requestMusicScorePageModels);

        final JSONObject jsonObject = fetchPost("/course/music/sort", RequestBody.create(JSON, new Gson().toJson(requestMusicScoreModel)));
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * The course id forms the path and the score's id and type form the query: course 42, score 7
     * and type 1 give /course/ready/music/42?musicScoreId=7&musicScoreType=1.
     */
    public static ResponseResultModel unBindMusicScore(int courseId, MusicScoreModel musicScoreModel) {
        ResponseResultModel responseResultModel;
        String url = "/course/ready/music/" + courseId;
        url += "?musicScoreId=" + musicScoreModel.getId() + "&musicScoreType=" + musicScoreModel.getMusicScoreType();

        JSONObject jsonObject = fetchDelete(url);
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * Parses any non-null reply, whatever its status, into a ResponseResultModel.
     */
    public static ResponseResultModel removeScheduleById(int id) {
        ResponseResultModel responseResultModel;
        String url = "/appoint/" + id;
        JSONObject jsonObject = fetchDelete(url);
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }

    /**
     * Cancelling is a DELETE on /course/cancel/ plus the id, with the same empty-model fallback
     * when no body comes back.
     */
    public static ResponseResultModel cancelScheduleById(int id) {
        ResponseResultModel responseResultModel;
        String url = "/course/cancel/" + id;
        JSONObject jsonObject = fetchDelete(url);
        if (jsonObject != null) {
            Gson gson = new GsonBuilder().create();
            responseResultModel = gson.fromJson(jsonObject.toString(), ResponseResultModel.class);
        } else {
            responseResultModel = new ResponseResultModel();
        }
        return responseResultModel;
    }
}
