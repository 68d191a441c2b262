/*
 * Launches MainActivity through Robolectric's full create, start and resume setup, then prints the
 * home tab's last loaded URL and which banner is visible.
 */
package com.quamenix.yituoguan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): builds MainActivity as a phone would launch it, under Robolectric,
 * and prints what the home tab loaded and what the banner shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the main looper runs the pending fragment commit and any posted tasks, so
        // webView and the banner reflect the finished start.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("home tab loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("banner: " + (activity.findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE
                ? "home (search, messages)" : "title \"" + ((TextView) activity.findViewById(R.id.title)).getText() + "\" with back"));
    }
}
