/*
 * Gson-mapped detection result: status code, grade, credibility, website name and a URL list, with
 * a success check.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AXSResponse {
    /**
     * 检测状态。
     */
    @Expose
    public int result;
    @Expose
    public String grade;
    /**
     * 可信度。
     */
    @Expose
    public String credibility;
    /**
     * 网站名称
     */
    @Expose
    public String websiteName;
    @Expose
    public List<String> fakeUrls;

    /**
     * Only status 0 counts as success.
     */
    public boolean isSuccess() {
        return result == 0;
    }
}
