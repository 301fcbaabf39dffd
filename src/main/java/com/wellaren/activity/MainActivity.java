/*
 * Opens the app on the account fragment of the first configured forum module, passing that
 * module's id as ARG_MODULE_ID.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.stats.ForumAccountFragment;

/** Shows the account screen of the config's forum module. */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager brings back the fragment it already held, so adding
        // one only on a first start keeps a single copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).config.forumModules.get(0).id);
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Rebuilds the options menu, so that it follows the signed-in state. */
    public void refreshNavigation() {
        supportInvalidateOptionsMenu();
    }
}
