/*
 * Drives the Discovery tab of a newly signed-up user. Each tile of the function grid is clicked in
 * adapter order. The test checks either which activity starts or, for tiles mapped to null, that
 * the member sheet appears and nothing starts. It then taps the two mini-program rows and expects
 * a dialog saying WeChat is not installed. All screens are opened through one AppSession, and
 * tearDown closes them so the next test starts with none open.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.gardelin.ui.browse.BrowseActivity2;
import com.cn.telbetec.denglu.ui.backup.BackupCloudAT2;
import com.cn.telbetec.denglu.ui.backup.BackupLocalActivity2;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.thing.ThingPanelAT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * Discovery's tiles open their screens (sharing and WebDAV stop a user who is no member at the
 * member sheet), and J35: the mini-program rows find no WeChat here and say so.
 */
@RunWith(AppTestRunner.class)
public class DiscoveryTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void tilesOpenTheirScreensAndTheMiniProgramRowsNeedWeChat() {
        Ui.signUp(Ui.newName(), "abc12345");
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_discovery);
        RecyclerView tiles = main.findViewById(R.id.rv_fun_center);
        // Seven tiles must match the seven entries of the screens array below. Otherwise the loop
        // misses tiles or finds no view holder.
        assertEquals(7, tiles.getAdapter().getItemCount());
        // Indexed by adapter position. Null marks the tiles, here positions 4 and 5, that must
        // show the member sheet instead of starting an activity.
        Class<?>[] screens = {BrowseActivity2.class, GeneratePassActivity.class, BackupLocalActivity2.class,
                BackupCloudAT2.class, null, null, ThingPanelAT.class};
        for (int i = 0; i < screens.length; i++) {
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Runs the main looper's posted work, so the start or the dialog commit has happened
            // before it is checked.
            ShadowLooper.idleMainLooper();
            if (screens[i] != null) {
                @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) screens[i];
                Ui.awaitStarted(main, screen);
            } else {
                DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OpenGuideDialog");
                assertNotNull("tile " + i + " asks a non-member to join", sheet);
                assertNull(Ui.started(main));
                // Dismissing and idling before the next tile keeps findFragmentByTag from
                // returning this old sheet for the next null position.
                sheet.dismiss();
                ShadowLooper.idleMainLooper();
            }
        }

        for (int row : new int[]{R.id.tv_open_mini_program, R.id.tv_share_mini_program}) {
            main.findViewById(row).performClick();
            // There is no WeChat in the test environment, so each row is expected to show the
            // wx_not_install message in a dialog.
            assertEquals(main.getString(R.string.wx_not_install), Ui.message(Ui.dialog()));
            Ui.dialog().dismiss();
            ShadowLooper.idleMainLooper();
        }
    }
}
