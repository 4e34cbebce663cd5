/*
 * An immutable description of one invite option, set once in the constructor.
 */
package invite;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * One way to pass an invite on (copy, WeChat friend, WeChat moments, mail): its label, icon and
 * tint, as InviteActivity lists them and InviteWayAdapter shows them.
 */
public class InviteWay {
    public final String text;
    @DrawableRes
    public final int icon;
    /**
     * This is a color resource id, not a color value, so it must be resolved through resources
     * before use.
     */
    @ColorRes
    public final int tintColor;

    public InviteWay(String text, @DrawableRes int icon, @ColorRes int tintColor) {
        this.text = text;
        this.icon = icon;
        this.tintColor = tintColor;
    }
}
