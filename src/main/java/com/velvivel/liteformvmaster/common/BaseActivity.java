/*
 * Base for the app's activities: each subclass gets the MyApp singleton and a reference to itself
 * as an AppCompatActivity context.
 */
package com.velvivel.liteformvmaster.common;

import androidx.appcompat.app.AppCompatActivity;

import com.velvivel.liteformvmaster.MyApp;

public abstract class BaseActivity extends AppCompatActivity {
    protected MyApp app = MyApp.getInstance();
    protected AppCompatActivity context = this;
}
