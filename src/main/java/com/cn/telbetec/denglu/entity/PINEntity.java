/*
 * Mutable holder for a record with uid, provider, userName, secret, identifier and pin strings,
 * int counter, type and version, and a long editTime. It has only getters, setters and a toString,
 * with no parcel, Gson annotations or validation. Numbers start at 0 and strings at null until
 * set, and any value, null included, is accepted.
 */
package com.cn.telbetec.denglu.entity;

@SuppressWarnings("all")
public class PINEntity {

    private String uid;
    private String provider;
    private String userName;
    private String secret;
    private String identifier;
    private int counter;
    private int type;
    private String pin;
    private int version;
    /**
     * The only long field; every other number here is an int.
     */
    private long editTime;

    public int getCounter() {
        return counter;
    }

    public long getEditTime() {
        return editTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPin() {
        return pin;
    }

    public String getProvider() {
        return provider;
    }

    public String getSecret() {
        return secret;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public int getVersion() {
        return version;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Prints all ten fields in declaration order. Strings are quoted, so a null uid prints as
     * uid='null', while counter, type, version and editTime print unquoted.
     */
    @Override
    public String toString() {
        return "PINEntity{" +
                "uid='" + uid + '\'' +
                ", provider='" + provider + '\'' +
                ", userName='" + userName + '\'' +
                ", secret='" + secret + '\'' +
                ", identifier='" + identifier + '\'' +
                ", counter=" + counter +
                ", type=" + type +
                ", pin='" + pin + '\'' +
                ", version=" + version +
                ", editTime=" + editTime +
                '}';
    }
}
