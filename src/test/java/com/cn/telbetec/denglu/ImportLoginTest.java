/*
 * Exercises the login importer opened from the login page's speed dial. The helpers open the
 * import screen, choose a source by its index in login_import_sources, and press import. The
 * import helper returns the result dialog's message and then confirms it. One test feeds a CSV
 * file through a faked content picker and imports it twice. The other checks the toasts for a
 * missing source and a missing file, then pastes text whose middle row is malformed.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.AccountScreens.dial;
import static com.cn.telbetec.denglu.AccountScreens.pick;
import static com.cn.telbetec.denglu.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.ui.account.ImportLoginAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** J9: importing logins from a chosen file or from pasted text, from the login page's speed dial. */
@RunWith(AppTestRunner.class)
public class ImportLoginTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    /**
     * Opens the screen from the very intent main started, so the session owns the activity and
     * tearDown closes it.
     */
    private ImportLoginAT open(MainActivity main) {
        dial(main, R.id.fab_account_import);
        return session.open(ImportLoginAT.class, Ui.awaitStarted(main, ImportLoginAT.class)).get();
    }

    private static void source(ImportLoginAT at, int index) {
        ((AutoCompleteTextView) at.findViewById(R.id.alertTitle)).showDropDown();
        // Index 0 is used here with a file, index 2 with pasted text.
        pick(at, at.getResources().getStringArray(R.array.login_import_sources)[index]);
    }

    private static String importAndReadResult(ImportLoginAT at) {
        Ui.click(at, R.id.btn_import_login);
        // The message is read before confirming, because confirming dismisses the dialog it comes
        // from.
        String message = Ui.message(Ui.dialog());
        Ui.confirm();
        return message;
    }

    @Test
    public void importAChromeCsvFileTwiceAddsItsLoginsOnce() throws Exception {
        File csv = File.createTempFile("passwords", ".csv");
        Files.write(csv.toPath(), ("name,url,username,password\n"
                + "Mail,https://mail.example,me@mail.example,pw-mail-1\n"
                + "Shop,shop.example,me,pw-shop-1\n").getBytes(StandardCharsets.UTF_8));
        MainActivity main = AccountScreens.main(session);
        ImportLoginAT at = open(main);
        source(at, 0);
        Ui.click(at, R.id.et_import_file_login);
        ShadowActivity.IntentForResult picker = shadowOf(at).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Answers the picker as if the user chose csv, handing back its file URI.
        shadowOf(at).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PickedFile.of(csv)));
        assertEquals(csv.getName(), ((EditText) at.findViewById(R.id.et_import_file_login)).getText().toString());

        // The three numbers in import_result_tips come out as 2,0,0 on the first import and 0,0,2
        // on the second. The same two logins are not added again.
        assertEquals(at.getString(R.string.import_result_tips, 2, 0, 0), importAndReadResult(at));
        RecyclerView list = main.findViewById(R.id.recyclerView_main);
        // Child 0 of the list is not a login row, so three children mean the two imported logins.
        Ui.until(() -> list.getChildCount() == 3);
        assertEquals(at.getString(R.string.import_result_tips, 0, 0, 2), importAndReadResult(at));
    }

    @Test
    public void pastedTextKeepsTheRowsBeforeAMalformedOneAndNothingIsImportedUnchosen() {
        MainActivity main = AccountScreens.main(session);
        ImportLoginAT at = open(main);
        // With no source chosen, the import shows only the error_import_type toast. With a source
        // but no file, it shows error_select_import_file.
        Ui.click(at, R.id.btn_import_login);
        assertEquals(at.getString(R.string.error_import_type), Ui.toast());
        source(at, 0);
        Ui.click(at, R.id.btn_import_login);
        assertEquals(at.getString(R.string.error_select_import_file), Ui.toast());

        source(at, 2);
        TextInputLayout paste = at.findViewById(R.id.input_import_clipboard_login);
        paste.getEditText().setText("name,url,username,password\n"
                + "Bank,bank.example,me,pw-bank-1\n"
                + "Broken,broken.example\n"
                + "Club,club.example,me,pw-club-1\n");
        // The Broken row has two fields. The count of 1 shows that only Bank, before it, is
        // imported, and Club, after it, is not.
        assertEquals(at.getString(R.string.import_result_tips, 1, 0, 0), importAndReadResult(at));
        RecyclerView list = main.findViewById(R.id.recyclerView_main);
        Ui.until(() -> list.getChildCount() == 2);
        // Child 1 is the first login row, so Bank is the only login in the list.
        assertEquals("Bank", text(list.getChildAt(1), R.id.item_login_name));
    }
}
