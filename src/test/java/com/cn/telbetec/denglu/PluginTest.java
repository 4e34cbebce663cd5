/*
 * Signs a user in, runs the push registration service by hand until a registration id exists, and
 * saves a login account for a shop site. The tests then drive pairing, answering pushes and
 * unpairing against the server's extension records. Those records keep the bound user, the client
 * id and every message the app sends, and the assertions read them after each UI step. The plugin
 * state lives in the main screen's PluginViewModel. Results from the pairing screen are passed
 * back to the main screen by hand, and pushes come in through deliver.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.main.PluginViewModel;
import com.cn.telbetec.denglu.ui.push.UPushManager;
import com.cn.telbetec.denglu.ui.scan.LoginConfirmActivity;
import com.cn.telbetec.denglu.ui.scan.PluginStateActivity;
import com.cn.telbetec.denglu.ui.umeng.UPushInitService;
import com.cn.zenlenix.config.AppKVs;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;

import app.database2.DataCenter;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Extensions;

/**
 * J17: pairing the browser extension from its QR code (with the push registration id), a site's
 * sign-in request arriving as a push and answered with a stored account, unpairing from the
 * accounts list's plugin row; pushes for another user are dropped, a push in the background waits
 * for the main screen, a logout push turns the plugin state off.
 */
@RunWith(AppTestRunner.class)
public class PluginTest {
    private final AppSession session = new AppSession();
    private Extensions server;
    /**
     * The controller, not just the activity, is kept so the main screen can be closed and opened
     * again.
     */
    private ActivityController<MainActivity> main;
    private String clientId;

    @Before
    public void signedInWithPush() throws Exception {
        main = session.openMain();
        server = Ui.SERVER.extensions();
        // the push registration that signing in starts
        UPushManager.initUmengAsync(main.get());
        // Starting the registration only queues a service start. The test takes that intent and
        // runs the service's create and start itself, since Robolectric does not run started
        // services on its own.
        Intent init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UPushInitService.class, init).create().startCommand(0, 1);
        // The registration id is set asynchronously, so the test waits until it is non-empty
        // before reading it.
        Ui.until(() -> !PushAgent.getInstance(main.get()).getRegistrationId().isEmpty());
        clientId = PushAgent.getInstance(main.get()).getRegistrationId();
        ScanHubTest.saveLogin("Shop", "alice", "pw-1", "https://shop.example/login");
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void pairSignInByPushAndUnpair() {
        String qr = server.qrCode("login", "extension", null);
        Ui.scanButton(main.get(), qr);
        Intent pair = Ui.awaitStarted(main.get(), PluginStateActivity.class);
        PluginStateActivity state = session.open(PluginStateActivity.class, pair).get();
        Ui.until(() -> state.findViewById(R.id.tv_bottom_plugin_login_manager).isEnabled());
        Ui.click(state, R.id.tv_bottom_plugin_login_manager);
        Ui.until(state::isFinishing);
        // The server's session key is the QR text before its first colon.
        Extensions.ScanSession extension = server.session(qr.split(":")[0]);
        assertEquals(DataCenter.getUser().uid, extension.boundUid);
        assertEquals(clientId, extension.clientId);
        // The pairing screen runs under its own controller, so its result is handed to the main
        // screen explicitly before the state is read.
        shadowOf(main.get()).receiveResult(pair, shadowOf(state).getResultCode(), null);
        assertTrue(pluginState());

        // the login row's menu opens the account in the paired extension
        IRefreshReceiver.sendRefreshBroadcast(main.get(), 0);
        Ui.until(() -> main.get().findViewById(R.id.item_login_more) != null);
        Ui.click(main.get(), R.id.item_login_more);
        Ui.popupItem(0);
        Ui.confirm();
        // Choosing the first popup item and confirming sends the account's name and url to the
        // paired extension's session.
        Ui.until(() -> extension.received.size() == 1);
        assertEquals("alice", Ui.json(extension.received, 0).get("userName").getAsString());
        assertEquals("https://shop.example/login", Ui.json(extension.received, 0).get("url").getAsString());

        // the site asks the extension; the phone in front opens the confirmation and answers
        List<String> pushes = server.pushLogin("shop.example");
        assertEquals(1, pushes.size());
        deliver(server.takePushes(clientId).get(0));
        LoginConfirmActivity confirm = session.open(LoginConfirmActivity.class, Ui.awaitStarted(main.get(), LoginConfirmActivity.class)).get();
        Ui.until(() -> ((TextView) confirm.findViewById(R.id.check_log_in)).getText().toString().contains("alice"));
        Ui.click(confirm, R.id.confirm);
        List<JsonObject> received = server.session(pushes.get(0)).received;
        Ui.until(() -> received.size() == 1);
        assertEquals("alice", Ui.json(received, 0).get("userName").getAsString());
        assertEquals("pw-1", Ui.json(received, 0).get("password").getAsString());

        // the plugin row on top of the login accounts unpairs
        Ui.click(main.get(), R.id.plugin_state_row);
        Intent unpair = Ui.awaitStarted(main.get(), PluginStateActivity.class);
        PluginStateActivity leave = session.open(PluginStateActivity.class, unpair).get();
        Ui.click(leave, R.id.tv_bottom_plugin_login_manager);
        Ui.until(leave::isFinishing);
        assertNull(extension.boundUid);
        shadowOf(main.get()).receiveResult(unpair, shadowOf(leave).getResultCode(), null);
        assertFalse(pluginState());
    }

    @Test
    public void pushesForAnotherUserOrInTheBackground() {
        String mine = push(DataCenter.getUser().uid, "push_login");
        // A push for another user id starts nothing on the main screen.
        deliver(push("someone-else", "push_login"));
        assertNull(Ui.started(main.get()));

        // the main screen gone: a notification, and the request waits for the main screen
        session.close(main);
        // With no main screen, the push posts one notification and is kept as the pending push.
        deliver(mine);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(mine, AppKVs.getInstance().getPendingPush());
        main = session.open(MainActivity.class, null);
        // Reopening the main screen opens the confirmation for the pending push and clears it to
        // the empty string.
        Ui.awaitStarted(main.get(), LoginConfirmActivity.class);
        assertEquals("", AppKVs.getInstance().getPendingPush());

        // The state is set on first so that the logout push visibly turns it off.
        new ViewModelProvider(main.get()).get(PluginViewModel.class).setPluginState(true);
        deliver(push(DataCenter.getUser().uid, "extension_logout"));
        Ui.until(() -> !pluginState());
    }

    private boolean pluginState() {
        return new ViewModelProvider(main.get()).get(PluginViewModel.class).getPluginState().getValue();
    }

    /** A push as the server sends it: a site's sign-in request for shop.example to the user. */
    private static String push(String uid, String status) {
        // Each push gets a fresh uuid, so no two pushes built here share one.
        return "{\"userId\":\"" + uid + "\",\"title\":\"Sign in\",\"content\":\"shop.example\",\"status\":\"" + status
                + "\",\"uuid\":\"" + Ui.newName() + "\",\"data\":{\"domain\":\"shop.example\",\"url\":\"https://shop.example/login\",\"title\":\"Shop\"}}";
    }

    /** The push stand-in hands the message to the app, as the push service would. */
    private void deliver(String message) {
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(RuntimeEnvironment.getApplication(), message);
        Ui.until(() -> true);
    }
}
