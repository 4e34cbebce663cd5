package com.cn.telbetec.denglu.ui.open;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AutoCompleteTextView;

import androidx.preference.PreferenceFragmentCompat;

import com.cn.telbetec.denglu.AppTestRunner;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.Ui;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;
import com.cn.telbetec.denglu.widget.InputItemView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.api.ScanLoginApi;
import app.crypto.TeeKeyStore;
import rx.ErrorConsumer3;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J32: Settings' own-server entry; the server replacement answers as the self-hosted server on 127.0.0.1. */
@RunWith(AppTestRunner.class)
public class SelfHostTest {
    /**
     * The self-hosted address reuses the port of the server replacement's base URL. URI.getPort
     * gives -1 for a URL with no explicit port.
     */
    private static final String PORT = String.valueOf(URI.create(SERVER.baseUrl()).getPort());

    /** Settings, its "ca" entry, and the self-host screen it opens, with the official service switched off. */
    private static OpenMeConfigAT openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference screen is found under the fragment tag "Settings", and the "ca"
        // preference is clicked directly.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("Settings");
        fragment.findPreference("ca").performClick();
        Intent intent = Ui.awaitStarted(settings, OpenMeConfigAT.class);
        return Robolectric.buildActivity(OpenMeConfigAT.class, intent).setup().get();
    }

    private static void enter(OpenMeConfigAT at, String port) {
        SwitchMaterial official = at.findViewById(R.id.switch_use_denglu1_open);
        // Waits until the switch shows the official service as on, so that the click below turns
        // it off.
        until(official::isChecked);
        click(at, R.id.switch_use_denglu1_open);
        AutoCompleteTextView protocol = at.findViewById(R.id.autoCompleteText_https);
        protocol.getOnItemClickListener().onItemClick(null, null, 1, 1);
        ((InputItemView) at.findViewById(R.id.input_item_domain)).getEditText().setText("127.0.0.1");
        ((InputItemView) at.findViewById(R.id.input_item_port)).getEditText().setText(port);
    }

    private static SharedPreferences stored() {
        // Opens the same encrypted preferences file that the screen writes, under its fixed name.
        return TeeKeyStore.openEncryptedPrefs(RuntimeEnvironment.getApplication(), "qwquwerjfh78");
    }

    @After
    public void officialServiceAgain() {
        // Puts ScanLoginApi back on its default service, so a self-hosted endpoint saved by one
        // test does not reach later tests.
        ScanLoginApi.getInstance().service.initDefaultService();
    }

    @Test
    public void pingedServerIsSavedAndScanLoginGoesThereUntilReset() {
        OpenMeConfigAT at = openFromSettings();
        enter(at, PORT);
        // The test button pings the entered server. On success it shows a dialog reading "测试成功"
        // ("test succeeded"), which is dismissed before saving.
        click(at, R.id.at_open_me_test);
        assertEquals("测试成功", Ui.message(Ui.dialog()));
        Ui.dialog().dismiss();
        click(at, R.id.at_open_me_save);
        // The save shows the "new custom configuration enabled" toast and closes the screen.
        Ui.awaitToast("已启用新的自定义配置");
        assertTrue(at.isFinishing());
        assertEquals("http://127.0.0.1:" + PORT + "/", stored().getString("0", ""));
        assertEquals("127.0.0.1", stored().getString("2", ""));
        assertTrue(stored().getBoolean("1", false));

        // The session is opened on the self-hosted side of the replacement. Finding its domain
        // through prepareScan shows that requests now go to the saved endpoint.
        String token = SERVER.selfHosted().openScanSession("scan", "open", "shop.example", "https://shop.example/login", "Shop");
        ScanDetail detail = Ui.await(ScanLoginApi.getInstance().prepareScan(token, "login"));
        assertEquals("shop.example", detail.getDomain());

        OpenMeConfigAT again = openFromSettings();
        // The reopened screen loads the saved port asynchronously.
        until(() -> PORT.equals(((InputItemView) again.findViewById(R.id.input_item_port)).getInputString()));
        // Turning the official service back on clears flag "1" at once, without pressing save.
        click(again, R.id.switch_use_denglu1_open);
        assertFalse(stored().getBoolean("1", true));
        String official = SERVER.extensions().openScanSession("scan", "open", "shop.example", "https://shop.example/login", "Shop");
        // A session opened on the official side is found again, so the service has switched back.
        assertEquals("shop.example", Ui.await(ScanLoginApi.getInstance().prepareScan(official, "login")).getDomain());
    }

    @Test
    public void unreachablePortOrLettersInThePortSaveNothing() throws Exception {
        // Binding port 0 gets a free port from the system. The try-with-resources closes the
        // socket, so nothing listens there when the screen connects.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        OpenMeConfigAT at = openFromSettings();
        enter(at, String.valueOf(closed));
        click(at, R.id.at_open_me_test);
        // The expected toast is whatever message ErrorConsumer3 gives for a ConnectException.
        Ui.awaitToast(ErrorConsumer3.messageOf(new ConnectException()));

        ((InputItemView) at.findViewById(R.id.input_item_port)).getEditText().setText("80a");
        // A port containing letters is refused before anything is written. The screen stays open,
        // and the preferences keep their defaults.
        click(at, R.id.at_open_me_save);
        Ui.awaitToast("请先设置纯数字的端口！");
        assertFalse(at.isFinishing());
        assertEquals("", stored().getString("0", ""));
        assertFalse(stored().getBoolean("1", false));
    }
}
