/*
 * Tests the custom-account screens reached from the Accounts tab, using AccountScreens to open the
 * main screen, pick menu items and read texts. customPage switches the pager to page 1 and returns
 * CustomAccountFragment's view, and openAdd starts the add screen from that page. One test walks
 * through add, list, detail, edit and delete, checking DataCenter after the saves. The other
 * checks that an account with no title is refused and nothing is stored.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.AccountScreens.menu;
import static com.cn.telbetec.denglu.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.ui.account.custom.AccountDetail_CustomAT;
import com.cn.telbetec.denglu.ui.account.custom.AddAccount_CustomAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.main.accounts.CustomAccountFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import app.database2.DataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J11: custom accounts on the Accounts tab's second page: add with a field, open, edit, add a field, delete. */
@RunWith(AppTestRunner.class)
public class CustomAccountTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    /** Shows the custom page and returns its view. */
    private static View customPage(MainActivity main) {
        // The looper must be idled after the page change before the child fragment's view exists.
        // That fragment is looked up among the children of the fragment tagged Accounts.
        main.<ViewPager>findViewById(R.id.viewPager_accounts).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("Accounts").getChildFragmentManager().getFragments()) {
            if (f instanceof CustomAccountFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no custom page");
    }

    /**
     * Sets the text through the TextInputLayout's edit field, which is found by the layout's id.
     */
    private static void type(Activity at, int layout, String text) {
        ((TextInputLayout) at.findViewById(layout)).getEditText().setText(text);
    }

    /** Fills the add-field dialog in front and confirms it. */
    private static void field(String key, String value) {
        AlertDialog dialog = Ui.dialog();
        ((TextInputLayout) dialog.findViewById(R.id.input_key)).getEditText().setText(key);
        ((TextInputLayout) dialog.findViewById(R.id.input_value)).getEditText().setText(value);
        // Both fields are set before the positive button is clicked. Idling the looper afterwards
        // lets the dialog's result reach the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AddAccount_CustomAT openAdd(MainActivity main, View page) {
        page.findViewById(R.id.btnAdd).performClick();
        // Clicks the page's add button and opens the AddAccount_CustomAT screen that the click
        // started.
        return session.open(AddAccount_CustomAT.class, Ui.awaitStarted(main, AddAccount_CustomAT.class)).get();
    }

    @Test
    public void addWithAFieldThenEditAddAFieldAndDelete() {
        MainActivity main = AccountScreens.main(session);
        View page = customPage(main);
        AddAccount_CustomAT add = openAdd(main, page);
        type(add, R.id.custom_title_container, "Locker");
        type(add, R.id.custom_content_container, "code 1234");
        Ui.click(add, R.id.btn_add_field);
        // One extra field, 'Floor', is added before saving, and the save must finish the add
        // screen.
        field("Floor", "2");
        menu(add, R.id.custom_save);
        assertTrue(add.isFinishing());

        RecyclerView list = page.findViewById(R.id.recyclerView_custom_account_fragment);
        Ui.until(() -> list.getChildCount() == 1);
        assertEquals("Locker", text(list.getChildAt(0), R.id.title_text));
        // A long press on the listed row opens the detail screen.
        list.getChildAt(0).performLongClick();
        AccountDetail_CustomAT detail = session.open(AccountDetail_CustomAT.class, Ui.awaitStarted(main, AccountDetail_CustomAT.class)).get();
        EditText content = detail.findViewById(R.id.et_custom_content);
        Ui.until(() -> content.getText().toString().equals("code 1234"));
        assertEquals("Floor", text(detail.findViewById(R.id.ll_custom_fields), R.id.tv_custom_field_key));

        // Save is chosen once before the content changes and once after. The stored row must then
        // hold 'code 5678'.
        menu(detail, R.id.menu_save);
        content.setText("code 5678");
        menu(detail, R.id.menu_save);
        Ui.click(detail, R.id.btn_add_field);
        field("Room", "12");
        // 'Room' is added on the detail screen with no save afterwards. The account must still
        // list two fields, Floor and Room.
        CustomAccount saved = DataCenter.getCustomAccountDao().getAll().get(0);
        assertEquals("code 5678", saved.content);
        List<?> fields = DataCenter.getInstance().findCustomFields(saved.uid);
        assertEquals(2, fields.size());

        // After the delete is confirmed, the detail screen finishes and the list's adapter must
        // become empty.
        menu(detail, R.id.menu_delete);
        Ui.confirm();
        assertTrue(detail.isFinishing());
        Ui.until(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void anEmptyTitleIsRefused() {
        MainActivity main = AccountScreens.main(session);
        AddAccount_CustomAT add = openAdd(main, customPage(main));
        // Only the content is filled in. The save must show the title-required toast, keep the
        // screen open and store nothing.
        type(add, R.id.custom_content_container, "code 1234");
        menu(add, R.id.custom_save);
        assertEquals(add.getString(R.string.account_title_can_not_empty), Ui.toast());
        assertFalse(add.isFinishing());
        assertTrue(DataCenter.getCustomAccountDao().getAll().isEmpty());
    }
}
