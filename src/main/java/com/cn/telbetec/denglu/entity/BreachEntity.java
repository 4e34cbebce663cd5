/*
 * Data holder for one breach record: names, domain, date strings, affected-account count, data
 * classes, description and status flags. Field names keep their capitalisation, so a name-based
 * JSON mapping reads keys spelt the same way.
 */
package com.cn.telbetec.denglu.entity;

import java.util.List;

public class BreachEntity {
    public String Name;
    /**
     * 全称名称
     */
    public String Title;
    public String Domain;
    public String BreachDate;
    public String AddedDate;
    public String ModifiedDate;
    public long PwnCount;
    /**
     * 分类
     */
    public List<String> DataClasses;
    /**
     * 漏洞描述
     */
    public String Description;
    public boolean IsVerified;
    public boolean IsSensitive;
    public boolean IsRetired;
    public boolean IsSpamList;

    public BreachEntity() {
    }
}
