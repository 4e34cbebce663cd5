/*
 * Holds a Gson-mapped verdict; result starts at -1, so isFlagged and isClear both stay false until
 * a 1 or 0 is read.
 */
package com.cn.gardelin.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AXSResponse {
    @Expose
    public int result = -1;
    @Expose
    public String credibility;
    @Expose
    public String grade;
    @Expose
    public String websiteName;
    @Expose
    public List<String> fakeUrls;

    public boolean isFlagged() {
        return result == 1;
    }

    public boolean isClear() {
        return result == 0;
    }


}
