/*
 * Stateless helpers for EditText and TextView setup, drawable tinting and ripple backgrounds,
 * field validation and focus, and two style checks read from app settings and the platform
 * version. Each acts on the view or drawable passed in. createRippleBackground reuses tint to
 * build the ripple's content layer.
 */
package ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cn.zenlenix.config.AppKVs;

/** Helpers for input fields, tinted drawables and the app's light (white bar) style. */
public class EditTextUtil {

    /**
     * Makes the field accept input and focus, or turns it into read-only text that neither takes
     * focus nor shows a cursor.
     */
    /** A single-line field without spelling suggestions, as for user names. */
    public static void setupInput(EditText input) {
        input.setSingleLine(true);
        // The no-suggestions flag stops the keyboard from offering word completions for the field.
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /** A ripple in the pressed colour over the mask's shape filled with the state colours. */
    public static Drawable createRippleBackground(@NonNull Drawable mask, ColorStateList colors) {
        // The mask's constant state yields a new drawable, mutated so that tinting the content
        // does not recolour the mask or other drawables sharing that state. The untinted mask then
        // bounds the ripple.
        Drawable content = tint(mask.getConstantState().newDrawable().mutate(), colors);
        // The ripple colour is the list's pressed-state colour, or its default colour when no
        // pressed state is listed.
        int pressed = colors.getColorForState(new int[]{android.R.attr.state_pressed}, colors.getDefaultColor());
        return new android.graphics.drawable.RippleDrawable(ColorStateList.valueOf(pressed), content, mask);
    }

    public static void setEditable(boolean editable, EditText editText) {
        if (editText == null) {
            return;
        }
        // Making the field editable needs the touch-mode flag too, since focusable alone does not
        // let a tap focus the field in touch mode.
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
        editText.setLongClickable(editable);
        if (!editable) {
            // Without this, a field that already had focus would keep it after becoming read-only.
            editText.clearFocus();
        }
    }

    /** The field's text as a String, "" when it has none. */
    @NonNull
    public static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /** Shows the drawable at the start of the field, keeping its other drawables. */
    public static void setDrawableLeft(TextView view, @DrawableRes int drawableRes) {
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        // A resource id of 0 clears the start drawable instead of looking up a resource.
        Drawable start = drawableRes == 0 ? null : ContextCompat.getDrawable(view.getContext(), drawableRes);
        // Indices 1 to 3 of the relative array are top, end and bottom, so only the start slot
        // changes.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, drawables[1], drawables[2], drawables[3]);
    }

    /** A mutable copy of the drawable tinted with the colours of the list, one per state. */
    public static Drawable tint(@NonNull Drawable drawable, ColorStateList colors) {
        // mutate comes before wrapping, so the tint does not spread to other drawables loaded from
        // the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    /** True when the user chose the light style: white bars with dark title and icons. */
    public static boolean isLightStyle() {
        return AppKVs.getGeneralKVs().isDarkMode();
    }

    /** Whether content can be laid out under a transparent status bar with dark status icons. */
    public static boolean isFullscreenLayoutSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** True when the field holds text; otherwise it shows an error on the field and takes the focus. */
    public static boolean checkInput(EditText editText) {
        // trim makes a field that holds only spaces count as empty.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            // The hint doubles as the error text.
            editText.setError(editText.getHint() != null ? editText.getHint() : "");
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /** Takes the focus with the cursor after the text. */
    public static void requestFocus(EditText editText) {
        editText.requestFocus();
        // Placing the selection at the text length puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }
}
