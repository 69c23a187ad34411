/*
 * Compresses each file with CompressorUtils, posts the results as one multipart form through
 * Fetch.upload, and parses an accepted reply into an UploadModelView. A file whose compression
 * returns null is left out of the form. An empty, unparsable or not-OK reply gives an empty
 * default model.
 */
package com.mirelin.common.services;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.mirelin.common.utils.CompressorUtils;
import com.mirelin.common.utils.Fetch;
import com.mirelin.common.viewmodels.UploadModelView;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class UploadService extends BaseService {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    public static UploadModelView uploadFiles(List<File> files, String type) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (File file : files) {
            Log.i("-------->>>", file.length() + "");
            File photo = CompressorUtils.compressImageToFile(file.getAbsolutePath());
            if (null != photo) {
                // Every part is labelled image/png whatever the compressed format. Each is sent
                // under the repeated field "files" with the original file's name.
                RequestBody imageBody = RequestBody.create(MEDIA_TYPE_PNG, photo);
                builder.addFormDataPart("files", file.getName(), imageBody);
                Log.i("-------->>>compress--->", photo.length() + "");
            }
        }
        // The type field is sent even when no file part was added, for example when the list is
        // empty.
        builder.addFormDataPart("type", type);
        String resultStr = Fetch.upload("/data/upload", builder.build());
        try {
            if (!TextUtils.isEmpty(resultStr)) {
                JSONObject resultJson = new JSONObject(resultStr);
                // BaseService.isRequestOK decides acceptance. JSON parse errors land in the catch
                // below.
                if (isRequestOK(resultJson)) {
                    return new GsonBuilder().create().fromJson(resultJson.toString(), UploadModelView.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UploadModelView();
    }
}
