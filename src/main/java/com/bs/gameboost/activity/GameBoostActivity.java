/*
 * Opens game boost with the aboveThree flag carried in the intent, and offers a button that goes
 * on to the app picker.
 */
package com.bs.gameboost.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bs.antivirus.R;

/**
 * Game boost: its way to the app picker.
 */
public class GameBoostActivity extends Activity {

    public static final String EXTRA_ABOVE_THREE = "aboveThree";

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, because starting
     * an activity from an application or service context needs a new task.
     */
    public static void start(Context context, boolean aboveThree) {
        Intent intent = new Intent(context, GameBoostActivity.class).putExtra(EXTRA_ABOVE_THREE, aboveThree);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost);
        findViewById(R.id.select_games).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started from this Activity, so it joins the current task and Back
                // returns here.
                startActivity(new Intent(GameBoostActivity.this, SelectAppActivity.class));
            }
        });
    }
}
