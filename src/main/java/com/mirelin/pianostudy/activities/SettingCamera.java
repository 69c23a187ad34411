/*
 * An activity that only calls the base onCreate and sets no layout.
 */
package com.mirelin.pianostudy.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SettingCamera extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
