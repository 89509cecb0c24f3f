package com.velvivel.liteformvmaster.adapter2;

import com.velvivel.liteformvmaster.adapter.SongListAdapter;

public class Constants extends SongListAdapter {

    public static String defaultTag = "c";

}
