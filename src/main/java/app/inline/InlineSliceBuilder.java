package app.inline;

import android.app.PendingIntent;
import android.app.slice.Slice;
import android.app.slice.SliceSpec;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Collections;

/**
 * Builds the Slice of one inline autofill suggestion (API 30+) in the layout that keyboards render
 * for the version-1 inline suggestion UI: a start icon, a title, a subtitle and the attribution
 * intent that a long press opens.
 */
@RequiresApi(Build.VERSION_CODES.R)
public final class InlineSliceBuilder {
    private static final String UI_VERSION = "androidx.autofill.inline.ui.version:v1";
    private static final Uri SLICE_URI = Uri.parse("inline.slice");

    private final PendingIntent attributionIntent;
    private Icon icon;
    private CharSequence title;
    private CharSequence subtitle;

    private InlineSliceBuilder(@NonNull PendingIntent attributionIntent) {
        this.attributionIntent = attributionIntent;
    }

    public static InlineSliceBuilder newBuilder(@NonNull PendingIntent attributionIntent) {
        return new InlineSliceBuilder(attributionIntent);
    }

    public InlineSliceBuilder setIcon(@Nullable Icon icon) {
        this.icon = icon;
        return this;
    }

    public InlineSliceBuilder setTitle(@Nullable CharSequence title) {
        this.title = title;
        return this;
    }

    public InlineSliceBuilder setSubtitle(@Nullable CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * A subtitle needs a title, and at least one of icon and title must be set, as the keyboard's
     * renderer rejects anything else.
     */
    public Content build() {
        if (title == null && icon == null) {
            throw new IllegalStateException("An inline suggestion needs a title or an icon");
        }
        if (title == null && subtitle != null) {
            throw new IllegalStateException("A subtitle needs a title");
        }
        Slice.Builder builder = new Slice.Builder(SLICE_URI, new SliceSpec(UI_VERSION, 1));
        if (icon != null) {
            builder.addIcon(icon, null, Collections.singletonList("inline_start_icon"));
        }
        if (title != null) {
            builder.addText(title, null, Collections.singletonList("inline_title"));
        }
        if (subtitle != null) {
            builder.addText(subtitle, null, Collections.singletonList("inline_subtitle"));
        }
        builder.addAction(attributionIntent,
                new Slice.Builder(builder).addHints(Collections.singletonList("inline_attribution")).build(),
                null);
        return new Content(builder.build());
    }

    /** The built suggestion content. */
    public static final class Content {
        private final Slice slice;

        private Content(Slice slice) {
            this.slice = slice;
        }

        public Slice getSlice() {
            return slice;
        }
    }
}
