package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.statistics.ForumAccountFragment;

/**
 * The launcher: shows the forum module's account screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorActionBar(this);
        if (savedInstanceState == null) {
            refreshNavigation();
        }
    }

    /** Shows a new account screen for the config's forum module, with its menu redrawn. */
    public void refreshNavigation() {
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        showFragment(this, new ForumAccountFragment(), context.configManager.config.forumModules.get(0).id);
        supportInvalidateOptionsMenu();
    }

    /** Colours the action bar with the config's ActionBarBgColor. */
    public static void colorActionBar(AppCompatActivity activity) {
        String color = ((ApplicationContext) activity.getApplicationContext()).configManager.config.ActionBarBgColor;
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        }
    }

    /** Shows the fragment as the activity's content, with ARG_MODULE_ID in its arguments. */
    public static void showFragment(AppCompatActivity activity, Fragment fragment, long moduleId) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
