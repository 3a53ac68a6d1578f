/*
 * Keeps one eagerly created shared instance whose public, mutable fields (a flag and two strings)
 * any caller can read or set.
 */
package com.dd.vactor.app;

public class SystemInfoManager {

    private static final SystemInfoManager instance=new SystemInfoManager();

    public static SystemInfoManager getInstance(){
        return instance;
    }

    public boolean checked;
    public String newVersion;
    public String url;
}
