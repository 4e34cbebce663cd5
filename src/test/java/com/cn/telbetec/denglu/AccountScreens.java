/*
 * Drives the account screens the way a user would, for tests. It covers a newly signed-up user's
 * MainActivity, its speed dial, the login editor opened from that dial, toolbar menus and popup
 * lists, and readers for input fields, detail rows, list rows and the clipboard. Each step that
 * posts work to the main thread is followed by idling the main looper, so the next call sees the
 * result. add chains dial, input and menu in that order and then waits for the editor to finish.
 * install and the readers touch only the package manager, the clipboard or views, and share no
 * state.
 */
package com.cn.telbetec.denglu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cn.telbetec.denglu.ui.account.login.EditAccountLoginAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.widget.InputItemView;
import com.leinardi.android.speeddial.SpeedDialView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** Steps of the account tests: the main screen of a new user, the speed dial, toolbar and popup menus, the clipboard. */
final class AccountScreens {
    private AccountScreens() {
    }

    /** Signs up a new user and opens the main screen on the Accounts tab. */
    static MainActivity main(AppSession session) {
        Ui.signUp(Ui.newName(), "abc12345");
        // A null intent opens MainActivity as a plain launch would, and session records the
        // controller so its closeAll stops it.
        return session.open(MainActivity.class, null).get();
    }

    /** Opens the login page's speed dial and taps one of its actions. */
    static void dial(MainActivity main, int action) {
        SpeedDialView dial = main.findViewById(R.id.fabSpeedDial);
        // The dial is opened and the looper idled first, so the action is shown before it is
        // tapped.
        dial.open();
        ShadowLooper.idleMainLooper();
        // The action id names the action's whole item, so the click is performed on its sd_fab
        // child, the library's button inside that item.
        main.findViewById(action).findViewById(com.leinardi.android.speeddial.R.id.sd_fab).performClick();
        // Idling lets whatever the tap posted, such as an activity start, run before the caller
        // continues.
        ShadowLooper.idleMainLooper();
    }

    /** Adds a login through the speed dial's editor; returns once the editor has closed. */
    static void add(AppSession session, MainActivity main, String alias, String user, String password, String site) {
        dial(main, R.id.fab_account_login);
        // The editor is opened through session like any other screen, so closeAll closes it too.
        EditAccountLoginAT edit = session.open(EditAccountLoginAT.class, Ui.awaitStarted(main, EditAccountLoginAT.class)).get();
        input(edit, R.id.inputItem_alias, alias);
        input(edit, R.id.inputItem_username, user);
        input(edit, R.id.inputItem_password, password);
        input(edit, R.id.inputItem_url, site);
        // Confirm is sent only after all four fields are filled in.
        menu(edit, R.id.menu_confirm);
        Ui.until(edit::isFinishing);
    }

    /** Installs an app with a launcher activity on the device. */
    static void install(String packageName, String label) {
        // For example, install("com.example.mail", "Mail") registers com.example.mail with the
        // label Mail and the activity com.example.mail.Main.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app);
        // The launcher activity's name is the package plus ".Main", and addActivityIfNotPresent
        // leaves an existing entry as it is.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        // Only an activity with both the MAIN action and the LAUNCHER category in its filter is
        // found by queries for launcher activities, so both are added.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Sets the text through the inner EditText of the InputItemView with this id; the id must name
     * an InputItemView, or the cast throws.
     */
    static void input(Activity at, int id, String text) {
        ((InputItemView) at.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Reads back the current text of the InputItemView with this id, the counterpart of input.
     */
    static String inputText(Activity at, int id) {
        return ((InputItemView) at.findViewById(id)).getEditText().getText().toString();
    }

    /** Taps an item of the screen's toolbar menu. */
    static void menu(Activity at, int id) {
        Toolbar toolbar = at.findViewById(R.id.toolbar);
        // performIdentifierAction runs the item as a tap would, so the screen's menu handling is
        // reached without opening the overflow; idling then runs what it posted.
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item with this title in the popup (menu or drop-down list) in front. */
    static void pick(Activity at, String title) {
        // Idles first, so a popup that a previous step only posted is shown before
        // getLatestPopupWindow is read.
        ShadowLooper.idleMainLooper();
        // The list is the first ListView found anywhere inside the popup's content.
        ListView items = firstIn(shadowOf(at.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // Items match through String.valueOf, so an item's toString must equal the title
            // exactly; the first match wins.
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                // The clicked row view comes from the adapter for that position, the way a list
                // hands a row view to its item listener.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Failing with the title names the missing item in the test report.
        throw new AssertionError("no item " + title);
    }

    /** The first view of the type inside the view (the view itself included). */
    static <T extends View> T firstIn(View v, Class<T> type) {
        // The search is depth first in child order, so the earliest match in the tree wins; a view
        // that is not a ViewGroup ends the loop at once, and null means there is no such view.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = firstIn(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text, so something must have been copied
        // first; an empty clipboard has no primary clip to read.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The summary of a detail row (DetailItemView). */
    static String summary(Activity at, int item) {
        // The item id names the whole detail row and tv_item_summary is looked up inside it, so
        // rows that share that child id are told apart.
        return ((TextView) at.findViewById(item).findViewById(R.id.tv_item_summary)).getText().toString();
    }

    /** The text of a view inside a list row. */
    static String text(View row, int id) {
        // The id is looked up in this row only, so the same id in other rows of the list is never
        // reached.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
