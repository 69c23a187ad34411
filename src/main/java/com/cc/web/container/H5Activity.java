/*
 * Hosts one H5Fragment full-screen and passes it the launching intent's extras unchanged. Back
 * presses and activity results are routed to the fragment. Each instance is in the H5Manager list
 * from onCreate until onDestroy.
 */
package com.cc.web.container;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cc.web.container.core.H5Constant;
import com.cc.web.container.core.H5Params;

/**
 * H5容器页面，intent的extras作为H5Fragment的参数
 */
public class H5Activity extends AppCompatActivity {
    private H5Fragment h5Fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        H5Manager.getLinkedList().add(this);
        h5Fragment = new H5Fragment();
        h5Fragment.setArguments(getIntent().getExtras());
        // commitNow attaches the fragment synchronously, so its view and bridge exist before back
        // presses or activity results reach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, h5Fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        // When DISABLE_BACK equals H5Constant.TRUE, back is ignored. Otherwise web history is
        // tried first, and the activity handles back only when the fragment has nothing to go back
        // to.
        if (H5Constant.TRUE.equals(getIntent().getStringExtra(H5Params.DISABLE_BACK))) {
            return;
        }
        if (!h5Fragment.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        h5Fragment.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        H5Manager.getLinkedList().remove(this);
        super.onDestroy();
    }
}
