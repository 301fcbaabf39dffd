/*
 * Puts the statistics fragment in the content view and hands on the intent's ARG_MODULE_ID. A
 * missing extra passes 0.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.stats.ForumStatisticsFragment;

/** Hosts the statistics screen of the intent's forum module. */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start, because after a restore the fragment manager already holds the
        // fragment.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
