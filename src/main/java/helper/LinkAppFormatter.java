/*
 * Joins the names of linked apps into one line of text for display.
 */
package helper;

import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.entity.LoginLinkApp;

import java.util.List;

/** Text of an account's linked apps as the account screens show it. */
public class LinkAppFormatter {

    /** The apps' names, joined by ", "; an empty text when there are none. */
    public static String joinNames(@Nullable List<LoginLinkApp> apps) {
        StringBuilder builder = new StringBuilder();
        if (apps == null) {
            return "";
        }
        for (LoginLinkApp app : apps) {
            // A separator goes before every name but the first, so apps A, B and C give "A, B, C".
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(app.name);
        }
        return builder.toString();
    }
}
