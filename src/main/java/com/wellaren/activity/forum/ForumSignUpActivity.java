/*
 * An AppCompatActivity with no members of its own; Sign up starts it for result 7.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumSignUpActivity extends AppCompatActivity {
}
