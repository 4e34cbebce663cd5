// Stands in for the AIDL parcelable cn.denglu1.app.aidl.WebFillInfo, whose .aidl file is not in
// the project: plain Java, written from its users (WebFillService fills it in the main process,
// the browser reads it in ':browse'). One saved account offered to a web page form.
package cn.denglu1.app.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class WebFillInfo implements Parcelable {
    public String username;
    public String password;
    public String domain;

    public WebFillInfo() {
    }

    protected WebFillInfo(Parcel in) {
        username = in.readString();
        password = in.readString();
        domain = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(domain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebFillInfo> CREATOR = new Creator<WebFillInfo>() {
        @Override
        public WebFillInfo createFromParcel(Parcel in) {
            return new WebFillInfo(in);
        }

        @Override
        public WebFillInfo[] newArray(int size) {
            return new WebFillInfo[size];
        }
    };
}
