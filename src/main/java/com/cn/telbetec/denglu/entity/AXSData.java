/*
 * Gson-bound holder for a site's credibility, grade, name, numeric result and list of fake URLs.
 * Every field carries @Expose, so a Gson built to require that annotation still reads and writes
 * all of them.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

@SuppressWarnings("unused")
public class AXSData {

    @Expose
    private String credibility;
    @Expose
    private List<String> fakeUrls;
    @Expose
    private String grade;
    @Expose
    private int result;
    @Expose
    private String websiteName;

    public String getCredibility() {
        return credibility;
    }

    public void setCredibility(String credibility) {
        this.credibility = credibility;
    }

    public List<String> getFakeUrls() {
        return fakeUrls;
    }

    public void setFakeUrls(List<String> fakeUrls) {
        this.fakeUrls = fakeUrls;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * True only when result is exactly 0; any other value, including a negative one, gives false.
     * A result missing from the JSON stays at the int default of 0 and so also counts as true.
     */
    public boolean isSafe() {
        return result == 0;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }
}
