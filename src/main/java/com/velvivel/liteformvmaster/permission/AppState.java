package com.velvivel.liteformvmaster.permission;

import java.util.ArrayList;

/**
 * Encoder state shared by the save screen and AddMusicTask: ready turns true once the final video
 * is published at current, which stops the save progress timer.
 */
public class AppState {
    /**
     * Volatile so a write from the encoder thread is seen by the timer thread without a lock.
     */
    public static volatile boolean ready;
    public static String current;
    public static ArrayList<String> pending = new ArrayList<>();
}
