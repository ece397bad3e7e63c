package com.e1c.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/** Crash screen: shows the stack trace that CrashHandler sends in the "stack" extra. */
public class ErrorActivity extends Activity {
    public TextView stackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stackView = new TextView(this);
        stackView.setText(getIntent().getStringExtra("stack"));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(stackView);
        setContentView(scroll);
    }
}
