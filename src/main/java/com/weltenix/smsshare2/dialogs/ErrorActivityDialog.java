package com.weltenix.smsshare2.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.weltenix.smsshare2.R;

/**
 * Shown when the app's start-up failed (App.onCreate). It uses none of the services that start-up
 * sets up: it shows a message, Close and Get support (the help topics).
 */
public class ErrorActivityDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_dialog);
    }

    public void onCloseClicked(View view) {
        finish();
    }

    public void onSupportClicked(View view) {
        ErrorDialogs.startFaqActivity(this);
        finish();
    }
}
