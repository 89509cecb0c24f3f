package com.velvivel;

import c.c.d.x.a;
import c.c.d.x.c_2;

/**
 * appName and logo carry annotations with the keys "appname" and "logo". appLink carries none.
 * moreapp fills all three through the setters.
 */
public class AppInfo
{

    @a
    @c_2("appname")
    private String appName ;

    @a
    @c_2("logo")
    private String logo ;

    private String appLink ;

    public String getAppLink() {
        return appLink;
    }

    public String getAppName() {
        return appName;
    }



    public String getLogo() {
        return logo;
    }


    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}
