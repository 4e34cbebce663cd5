/*
 * Checks the password generator in two ways. The first test reaches it through Discovery's tile at
 * position 1 and sets the length to 20. It turns off symbols, uppercase and numbers in turn,
 * checks the shown password against character-class patterns, then copies it and reads the
 * clipboard back. The second test registers the app's dynamic shortcuts and takes the intent of
 * the one with id shortcut_pass_builder. It then shows that a four-minute background over that
 * shortcut screen starts no verify screen, while the same background over the in-app generator
 * does.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.app.AppDengLu1;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.global.GeneratePassShortCut;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.verify.VerifyActivity;
import com.cn.zenlenix.config.AppKVs;
import com.google.android.material.slider.Slider;

import app.database2.DataCenter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18: the password generator from Discovery's tile and from the launcher shortcut. */
@RunWith(AppTestRunner.class)
public class GeneratePassTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void lengthAndSetsAsChosenTheLastSetStaysAndCopies() {
        Ui.signUp(Ui.newName(), "abc12345");
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_discovery);
        RecyclerView tiles = main.findViewById(R.id.rv_fun_center);
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        GeneratePassActivity generator = session.open(GeneratePassActivity.class,
                Ui.awaitStarted(main, GeneratePassActivity.class)).get();
        TextView password = generator.findViewById(R.id.generate_pass_show_view);

        ((Slider) generator.findViewById(R.id.generate_pass_length_slider)).setValue(20f);
        generator.findViewById(R.id.generate_pass_number_symbolchecker).performClick();
        generator.findViewById(R.id.generate_pass_number_uppercasechecker).performClick();
        // With symbols and uppercase off, only lowercase letters and digits may appear, exactly 20
        // of them.
        assertTrue(password.getText().toString().matches("[a-z0-9]{20}"));

        generator.findViewById(R.id.generate_pass_number_numberchecker).performClick();
        CheckBox lower = generator.findViewById(R.id.generate_pass_number_lowercasechecker);
        // Once numbers are off, lowercase is the only set left. Its box must be disabled yet still
        // checked, so at least one set always stays in use.
        assertFalse("the last set can't be turned off", lower.isEnabled());
        assertTrue(lower.isChecked());
        Ui.click(generator, R.id.generate_pass_generate_new);
        assertTrue(password.getText().toString().matches("[a-z]{20}"));

        Ui.click(generator, R.id.generate_pass_copy);
        ClipboardManager clipboard = (ClipboardManager) generator.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theLauncherShortcutOpensTheGeneratorPastTheLock() throws Exception {
        AppSession.signUp("secret123");
        // Same setup as LockTest, where a long background then starts VerifyActivity. This gives
        // the lock a stored pattern to ask for.
        assertTrue(DataCenter.getUserDao().updatePin("03678"));
        AppKVs.getInstance().setPrivacyPolicyAgreed(true);
        session.followProcessLifecycle();
        AppDengLu1.createShortcuts(RuntimeEnvironment.getApplication());
        Intent shortcut = null;
        // Keeps the last matching shortcut. If no id matches, shortcut stays null and the next
        // line fails with a NullPointerException.
        for (ShortcutInfoCompat info : ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication())) {
            if (info.getId().equals("shortcut_pass_builder")) {
                shortcut = info.getIntent();
            }
        }
        assertEquals(GeneratePassShortCut.class.getName(), shortcut.getComponent().getClassName());

        ActivityController<GeneratePassShortCut> front = session.open(GeneratePassShortCut.class, shortcut);
        AppSession.background(front, Duration.ofMinutes(4));
        // Null means the shortcut screen asked for no unlock after four minutes away.
        assertNull(AppSession.nextStarted());
        // Opened from the shortcut, the generator already shows a password of at least 12
        // characters.
        assertTrue(((TextView) front.get().findViewById(R.id.generate_pass_show_view)).length() >= 12);

        session.close(front);
        ActivityController<GeneratePassActivity> inApp = session.open(GeneratePassActivity.class, null);
        AppSession.background(inApp, Duration.ofMinutes(4));
        // The same four minutes over GeneratePassActivity does start VerifyActivity, so skipping
        // the lock is limited to the shortcut screen.
        assertEquals(VerifyActivity.class.getName(), AppSession.nextStarted().getComponent().getClassName());
    }
}
