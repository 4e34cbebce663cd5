/*
 * Mutable holder of the credentials and source-app details gathered for saving; callers set the
 * public fields directly and check isComplete before using it.
 */
package app.autofill;

import android.text.TextUtils;

/**
 * 保存Autofill数据时使用的信息，包含用户名、密码以及app的包名、名称和签名
 */
public class AutofillSaveInfo {

    /**
     * 用户名
     */
    public String username;
    /**
     * 密码
     */
    public String password;
    /**
     * app包名
     */
    public String appPkgName;
    /**
     * app名称
     */
    public String appName;
    /**
     * app的签名
     */
    public String appSignature;
    /**
     * 是否已准备好
     */
    public boolean prepared = true;

    /**
     * Requires prepared to be true and username, password, package name and app name to be
     * non-empty; appSignature is not checked.
     */
    public boolean isComplete() {
        return prepared
                && !TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(appPkgName)
                && !TextUtils.isEmpty(appName);
    }

    @Override
    public String toString() {
        // The password is shown as '***' whenever it is set, so its value never appears in the
        // output.
        return "AutofillSaveInfo{" +
                "username='" + username + '\'' +
                ", password=" + (password == null ? "null" : "'***'") +
                ", appPkgName='" + appPkgName + '\'' +
                ", appSignature='" + appSignature + '\'' +
                ", appName='" + appName + '\'' +
                ", isPrepared=" + prepared +
                '}';
    }
}
