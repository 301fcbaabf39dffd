package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Registered in the manifest; its own screen is not part of these files. */
public class ForumPeopleActivity extends AppCompatActivity {
}
