/*
 * Paints the window background with a dim color, launches another activity over it and passes that
 * activity's result on. onCreate reads the color, the system UI flags and the request code from
 * the intent, then sends a copy of the whole intent to the target class. onActivityResult accepts
 * only the answer to that request code. The request code field is the only state the two methods
 * share.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Dims the screen and starts the activity named by the extra "activityAfterDimmed" over it, with
 * the same extras; its result becomes this activity's result. Unless "keepActivityAlive" is set,
 * the dimmed screen closes with it.
 */
public class GamebaseDimmedActivity extends Activity {
    public static final String EXTRA_ACTIVITY_AFTER_DIMMED = "activityAfterDimmed";
    public static final String EXTRA_DIMMED_COLOR = "dimmedColor";
    public static final String EXTRA_REQUEST_CODE_AFTER_DIMMED = "requestCodeAfterDimmed";
    public static final String EXTRA_PARENT_UI_VISIBILITY = "parentActivitySystemUiVisibility";
    public static final String EXTRA_KEEP_ACTIVITY_ALIVE = "keepActivityAlive";

    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getWindow().setBackgroundDrawable(new ColorDrawable(intent.getIntExtra(EXTRA_DIMMED_COLOR, Color.parseColor("#80000000"))));
        getWindow().getDecorView().setSystemUiVisibility(intent.getIntExtra(EXTRA_PARENT_UI_VISIBILITY, 0));
        // This is read before the early return below, so a recreated instance still knows which
        // request to accept in onActivityResult.
        requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE_AFTER_DIMMED, 0);
        // A recreated instance does not launch the target again, because the activity started by
        // the first instance already sits above it.
        if (savedInstanceState != null) {
            return;
        }
        Class<?> target = (Class<?>) intent.getSerializableExtra(EXTRA_ACTIVITY_AFTER_DIMMED);
        if (target == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent next = new Intent(intent);
        next.setClass(this, target);
        startActivityForResult(next, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of any other request are ignored, and this activity stays open.
        if (requestCode != this.requestCode) {
            return;
        }
        setResult(resultCode, data);
        if (!getIntent().getBooleanExtra(EXTRA_KEEP_ACTIVITY_ALIVE, false)) {
            finish();
        }
    }
}
