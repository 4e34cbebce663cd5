/*
 * Holds five string values a, l, p, u and v with plain accessors, and compares two instances field
 * by field.
 */
package com.cn.telbetec.denglu.entity;

public class WebQrEntity {

    private String a;
    private String l;
    private String p;
    private String u;
    private String v;

    /**
     * 是否是同一个对象的判断
     */
    public static boolean isSameBean(WebQrEntity oldBean, WebQrEntity newBean) {
        // Compares a, l, p and u with String.equals in that order and ignores v. Both beans must
        // be non-null. A null field on oldBean throws once the comparison reaches it, while a null
        // only on newBean just gives false.
        return oldBean.getA().equals(newBean.getA())
                && oldBean.getL().equals(newBean.getL())
                && oldBean.getP().equals(newBean.getP())
                && oldBean.getU().equals(newBean.getU());
    }

    public String getA() {
        return a;
    }

    public String getL() {
        return l;
    }

    public String getP() {
        return p;
    }

    public String getU() {
        return u;
    }

    public String getV() {
        return v;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setU(String u) {
        this.u = u;
    }

    public void setV(String v) {
        this.v = v;
    }
}
