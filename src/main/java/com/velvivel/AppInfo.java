/*
 * Holds one entry of the app list, its name, logo location and link, filled through the setters
 * when the list is parsed.
 */
package com.velvivel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo
{

    @Expose
    @SerializedName("appname")
    private String appName ;

    @Expose
    @SerializedName("logo")
    private String logo ;

    /**
     * Has neither Gson annotation, so Gson maps it by its field name.
     */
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
