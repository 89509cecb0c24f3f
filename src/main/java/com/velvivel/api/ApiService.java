package com.velvivel.api;

import e.b_2;
import e.q.d_2;
import e.q.g;

public interface ApiService {
    @d_2("song.json")
    b_2<Object> getSong();

    @d_2("applist.json")
    b_2<Object> getAppList();

    @d_2("gratingcard.php")
    b_2<Object> getGratingCard(@g("key") String key);

    @d_2("wallpaper.php")
    b_2<Object> getWallpaper(@g("key") String key);

    @d_2("frame.php")
    b_2<Object> getFrame(@g("key") String key);

}
