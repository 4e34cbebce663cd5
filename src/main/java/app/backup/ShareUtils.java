/*
 * Static helpers that the screens call for outgoing shares, dialogs and navigation. All text
 * sharing runs through one shareText overload, which builds an ACTION_SEND intent and wraps it in
 * a chooser. createShareDialog formats its content once and uses that same string for the message
 * and for the share. The confirm dialogs are built with DialogUtils and call the given Runnable
 * only from the positive button. navigateOnClick looks up the NavController from the clicked view
 * at click time, so one listener can serve any view inside a navigation host.
 */
package app.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;

import androidx.core.text.HtmlCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.cn.telbetec.denglu.R;
import com.leinardi.android.speeddial.SpeedDialView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.util.ToastUtils;
import dialog.DialogUtils;

/** Sharing, confirm prompts and small navigation listeners that the screens share. */
public final class ShareUtils {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private ShareUtils() {
    }

    /** Offers the text to the apps that can send it. */
    public static void shareText(Context context, String text) {
        // A null chooser title leaves the heading to the system.
        shareText(context, text, null, null);
    }

    public static void shareText(Context context, String text, String chooserTitle) {
        shareText(context, text, chooserTitle, null);
    }

    /** Offers the text to the apps that can send it, under the chooser title, with an optional subject. */
    public static void shareText(Context context, String text, String chooserTitle, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The subject extra is added only when a subject is given, so receivers never get an empty
        // one.
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        Intent chooser = Intent.createChooser(send, chooserTitle);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** A mail to write, with the subject and the content followed by the link. */
    public static Intent buildEmailIntent(Context context, String url, String subject, String content) {
        // The bare mailto: URI limits handlers to mail apps and leaves the recipient empty. The
        // intent is returned rather than started, so the caller decides how to launch it.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The body is the content, a newline, then the link.
        mail.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        return mail;
    }

    /** Sends the web page to a WeChat chat; WeChat shows the title and the description. */
    public static void shareWebPageToWechat(Context context, IWXAPI api, String url, String title, String description) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string tags this request, and the current time keeps it distinct from
        // earlier shares.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // sendReq returns false when the request could not be handed over, and only then does the
        // error toast appear.
        if (!api.sendReq(req)) {
            ToastUtils.showError(context.getString(R.string.share_utils_no_wechat));
        }
    }

    /** A dialog with the content made from the template and the title; OK offers it to the sharing apps. */
    public static Dialog createShareDialog(Activity activity, String title, String dialogTitle, String contentTemplate) {
        // The title is the template's only format argument: the template "Read %s" with the title
        // "News" gives "Read News". A template with more placeholders than that throws
        // MissingFormatArgumentException.
        String content = String.format(contentTemplate, title);
        // Cancel has no listener and only closes the dialog. The dialog is created but not shown,
        // so the caller must call show().
        return DialogUtils.builder(activity)
                .setTitle(dialogTitle)
                .setMessage(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> shareText(activity, content, dialogTitle))
                .create();
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** Asks to confirm the message; the action runs on OK. */
    public static void showConfirmDialog(Activity activity, String message, Runnable onConfirm) {
        // Nothing runs on cancel, because onConfirm is called only from the positive button.
        DialogUtils.showConfirm(activity, message, (dialog, which) -> onConfirm.run());
    }

    /** As showConfirmDialog, with the alert icon, for actions that can't be undone. */
    public static void showWarning(Activity activity, String message, Runnable onConfirm) {
        // confirmBuilder receives the OK action; the icon and message are added before the dialog
        // is shown.
        DialogUtils.confirmBuilder(activity, (dialog, which) -> onConfirm.run())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .show();
    }

    /** OK and a cancel button with its own text and action; cancelable says whether back closes it. */
    public static void showDialogWithCancel(Activity activity, String message, Runnable onConfirm,
                                            String cancelText, View.OnClickListener onCancel, boolean cancelable) {
        // With cancelable false, back and outside touches cannot close the dialog, so the user
        // must press a button. The cancel callback receives the pressed button's view, looked up
        // on the dialog by the clicked button id.
        DialogUtils.builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(cancelText, (dialog, which) ->
                        onCancel.onClick(((androidx.appcompat.app.AlertDialog) dialog).getButton(which)))
                .show();
    }

    /** The screen was opened without the arguments it needs: says so and closes it. */
    public static void handleArgsError(Activity activity) {
        // The error is shown before the activity finishes, so the user sees why the screen closed.
        ToastUtils.showError(R.string.share_utils_args_error);
        activity.finish();
    }

    /** The speed dial's main button in the theme's accent colour, turning as it opens. */
    public static void setupSpeedDial(SpeedDialView speedDialView) {
        TypedValue accent = new TypedValue();
        // resolveAttribute with resolveRefs true follows a colour reference to its final value, so
        // accent.data holds the colour itself.
        speedDialView.getContext().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        speedDialView.setMainFabClosedBackgroundColor(accent.data);
        // The colour is the same open and closed, so only the 45-degree turn marks the open state.
        speedDialView.setMainFabOpenedBackgroundColor(accent.data);
        speedDialView.setMainFabAnimationRotateAngle(45f);
    }

    /** Follows the navigation action from the clicked view's destination, else goes to the fallback destination. */
    public static View.OnClickListener navigateOnClick(int actionId, int fallbackId) {
        return view -> {
            NavController controller = Navigation.findNavController(view);
            NavDestination current = controller.getCurrentDestination();
            // The action is used only when the current destination defines it. Otherwise the
            // fallback destination id is used directly, so navigate never gets an action that the
            // current destination does not know.
            controller.navigate(current != null && current.getAction(actionId) != null ? actionId : fallbackId);
        };
    }

    /** The copyright line of the about screens: this year and the app's name. */
    public static String getCopyright(Context context) {
        return context.getString(R.string.copyright_line, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR),
                context.getString(R.string.app_name));
    }
}
