/*
 * Free-form credential that adds Gson-exposed title and content text to the shared BaseCredential
 * fields.
 */
package com.cn.telbetec.denglu.entity;

import com.google.gson.annotations.Expose;

public class CustomAccount extends BaseCredential {
    @Expose
    public String title;
    @Expose
    public String content;

    /**
     * Always returns null; no display name is derived from title or content.
     */
    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String toString() {
        // Lists this class's fields and the inherited ones by hand, then also appends the
        // super.toString() output.
        return "CustomAccount{" +
                "rowId=" + rowId +
                ", customFields=" + customFields +
                ", remark='" + remark + '\'' +
                ", frequency=" + frequency +
                ", lastUseTime=" + lastUseTime +
                ", accountTag=" + accountTag +
                ", labels='" + labels + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", userRowId=" + userRowId +
                ", version=" + version +
                ", uid='" + uid + '\'' +
                ", insertTime=" + insertTime +
                ", updateTime=" + updateTime +
                "} " + super.toString();
    }
}
