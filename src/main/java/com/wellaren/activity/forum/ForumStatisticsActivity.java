/*
 * Colours the action bar and puts a statistics fragment in the content through MainActivity's
 * static helpers.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/**
 * Hosts the statistics screen for the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.colorActionBar(this);
        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on first start.
        if (savedInstanceState == null) {
            // An intent without the extra passes module id 0.
            MainActivity.showFragment(this, new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
        }
    }
}
