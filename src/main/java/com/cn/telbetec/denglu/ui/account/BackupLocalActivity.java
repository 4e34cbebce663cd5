/*
 * Browses local backup storage, starting at the backup directory stored in AppKVs, once storage
 * permission is granted. The state moves together: currentDir, parentDir, backupFiles (the listing
 * behind the adapter's positions) and pathView's text, which doubles as the path string. Tapping a
 * directory descends into it; tapping a backup file offers to restore it through the view model's
 * importFromFile. The up button climbs the tree, the fab offers to export into the shown path
 * through exportToDir, a long press deletes, and a menu item creates a folder. Every listing
 * passes through BackupFileFilter and FileUtils.sortFiles.
 */
package com.cn.telbetec.denglu.ui.account;

import app.util.KeyboardUtils;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.config.AppKVs;
import dialog.DialogUtils;
import app.util.FileUtils;
import permission.PermissionUtils;
import app.util.ToastUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.ui.adapter.BackListAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.io.FileFilter;

import io.reactivex.Observable;

public class BackupLocalActivity extends SlideActivity implements View.OnClickListener {

    BackupLocalVM viewModel;
    /**
     * Adapter positions index this array, so it must be replaced together with every
     * adapter.setFiles call.
     */
    private File[] backupFiles;
    private RecyclerView recyclerView;
    private TextView pathView;
    private ImageView upButton;
    /**
     * parentDir is where navigateUp goes next; it moves up one level with each successful call.
     */
    private File currentDir, parentDir;
    private BackListAdapter adapter;
    FloatingActionButton fab;

    /**
     * The list is built only when permission is granted; a denial just shows a message.
     */
    private void requestStoragePermission() {
        AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).rationale(new PermissionUtils.DefaultRationale())
                .onGranted(permissions -> initList())
                .onDenied(permissions -> DialogUtils.showMessage(BackupLocalActivity.this, R.string.need_permission_sdcard))
                .start();
    }

    private boolean navigateUp() {
        // Climbing stops at a parent named "", "mnt" or "emulated". From
        // /storage/emulated/0/Backup, one step goes to /storage/emulated/0 (name "0"); the next
        // parent is "emulated", so the method returns false.
        if (parentDir != null && !parentDir.getName().equals("") && !parentDir.getName().equals("mnt") && !parentDir.getName().equals("emulated")) {
            currentDir = parentDir;
            backupFiles = this.currentDir.listFiles(new BackupFileFilter());
            backupFiles = FileUtils.sortFiles(backupFiles);
            parentDir = parentDir.getParentFile();
            adapter.setFiles(backupFiles);
            // The shown path is trimmed at its last "/" and not rebuilt from currentDir, so it
            // stays in step only because openItem appends exactly "/" plus the name. For example,
            // "/storage/emulated/0/Backup" becomes "/storage/emulated/0".
            final String path = pathView.getText().toString();
            String subStr = path.substring(0, path.lastIndexOf("/"));
            pathView.setText(subStr);
            return true;
        }
        return false;
    }

    /**
     * Without mounted external storage the screen warns and finishes.
     */
    private void initList() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            backupFiles = listDefaultFiles();
            // A null means listDefaultFiles already showed a warning and called finish.
            if (backupFiles == null) {
                return;
            }
            adapter = new BackListAdapter(backupFiles);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((view, position) -> {
                openItem(position);
                fab.show();
            });
            adapter.setOnItemLongClickListener((view, position) -> {
                showDeleteDialog(position);
            });
            recyclerView.addOnScrollListener(new BackupListScrollListener(this));
        } else {
            ToastUtils.showWarning(R.string.fa06h08);
            finish();
        }
    }

    /**
     * Re-reads currentDir without touching the path or parentDir; used after creating or deleting
     * entries.
     */
    final void refreshList() {
        backupFiles = currentDir.listFiles(new BackupFileFilter());
        backupFiles = FileUtils.sortFiles(backupFiles);
        adapter.setFiles(backupFiles);
    }

    private void showCreateFolderDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_backup_create_folder, null, false);
        final TextInputLayout layout = view.findViewById(R.id.entryLabelEdit);
        final EditText editText = layout.getEditText();
        editText.addTextChangedListener(new AccountFieldWatcher(this, layout));
        // The positive button is given a null listener here and its real listener is set after
        // show(). An AlertDialog closes on its own after a button listener passed to the builder,
        // so setting it afterwards keeps the dialog open when the name is empty.
        final androidx.appcompat.app.AlertDialog dialog = DialogUtils.builder(this).setTitle(R.string.fa06h04).setNegativeButton(android.R.string.cancel, (cancelDialog, which) -> cancelDialog.dismiss()).setPositiveButton(R.string.dg_save, null).setView(view).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            final String fileName = editText.getText().toString().trim();
            if (TextUtils.isEmpty(fileName)) {
                layout.setErrorEnabled(true);
                layout.setError(getString(R.string.fa06h10));
            } else {
                // The folder is made inside currentDir, the directory being shown.
                final File newFolder = new File(currentDir.toString() + File.separator + fileName);
                if (FileUtils.ensureDir(newFolder)) {
                    ToastUtils.showSuccess(R.string.fa06h11);
                    refreshList();
                    dialog.dismiss();
                } else {
                    ToastUtils.showError(R.string.fa06h12);
                    dialog.dismiss();
                }
            }
        });
        // Posted so the keyboard request runs after the dialog's view is attached.
        editText.post(() -> KeyboardUtils.showSoftInput(editText));
    }

    private void showBackupDialog() {
        // The export target is the shown path, which mirrors currentDir.
        final String path = pathView.getText().toString().trim();
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showError(R.string.fa06h03);
            return;
        }
        DialogUtils.builder(this).setTitle(R.string.fa06h13).setMessage(String.format(getString(R.string.fa06h14), path)).setPositiveButton(R.string.dg_yes, (dialog, which) -> {
            dialog.dismiss();
            backupToPath(path);
        }).setNegativeButton(R.string.dg_no, (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Besides returning the sorted listing, this resets currentDir, parentDir and pathView to the
     * stored backup directory, so later navigation starts there.
     */
    public File[] listDefaultFiles() {
        final AppKVs.GeneralKVs prefs = AppKVs.getInstance();
        final String path = prefs.getBackupDir();
        final File file = new File(path);
        // If the directory cannot be ensured, the activity finishes and null is returned.
        if (!FileUtils.ensureDir(file)) {
            ToastUtils.showWarning(R.string.fa06h36);
            finish();
            return null;
        }
        currentDir = file;
        parentDir = file.getParentFile();
        backupFiles = file.listFiles(new BackupFileFilter());
        pathView.setText(file.getPath());
        return FileUtils.sortFiles(backupFiles);
    }

    @Override
    public void onClick(View v) {
        // A false from navigateUp means the top was reached, and the user is told so.
        if (v == upButton) {
            if (!navigateUp()) {
                ToastUtils.showInfo(R.string.fa06h05);
            }
        } else if (v == fab) {
            showBackupDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_backup_local, menu);
        return true;
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.backup_folder) {
            showCreateFolderDialog();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.handleMenuItem(item);
    }

    private void showDeleteDialog(final int position) {
        // The two branches differ only in the confirmation message, one for a directory and one
        // for a file.
        if (backupFiles[position].isDirectory()) {
            DialogUtils.showConfirm(this, R.string.fa06h28, (dialog, which) -> {
                if (FileUtils.deleteFile(backupFiles[position])) {
                    refreshList();
                    ToastUtils.showSuccess(R.string.fa06h15);
                } else {
                    ToastUtils.showError(R.string.fa06h16);
                }
                dialog.dismiss();
            });
        } else {
            DialogUtils.showConfirm(this, R.string.fa06h26, (dialog, which) -> {
                if (FileUtils.deleteFile(backupFiles[position])) {
                    refreshList();
                    ToastUtils.showSuccess(R.string.fa06h15);
                } else {
                    ToastUtils.showError(R.string.fa06h16);
                }
                dialog.dismiss();
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_backup_local;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.fa06h02);
        recyclerView = findView(R.id.fileList);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(this, R.color.line_color));
        // A 1-pixel-high rectangle, so the divider is a thin line in R.color.line_color.
        drawable.setSize(100, 1);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        pathView = findView(R.id.backup_path);
        upButton = findView(R.id.up_folder);
        fab = findView(R.id.fab);
        upButton.setOnClickListener(this);
        fab.setOnClickListener(this);
        // The list is built asynchronously once permission is granted, while the view model is
        // created right away below.
        requestStoragePermission();
        viewModel = ViewModelProviders.of(this).get(BackupLocalVM.class);
    }

    private void openItem(int position) {
        if (backupFiles[position].isDirectory()) {
            // The parent of the tapped entry is the old currentDir, so navigateUp can come back
            // here.
            parentDir = backupFiles[position].getParentFile();
            currentDir = backupFiles[position];
            // Appends "/name", the same separator navigateUp trims off.
            pathView.setText(String.format("%s/%s", pathView.getText(), backupFiles[position].getName()));

            backupFiles = backupFiles[position].listFiles(new BackupFileFilter());
            backupFiles = FileUtils.sortFiles(backupFiles);
            adapter.setFiles(backupFiles);
        } else if (backupFiles[position].isFile()) {
            // 询问是否要恢复
            DialogUtils.builder(this).setTitle(R.string.fa06h30).setMessage(R.string.fa06h31).setPositiveButton(R.string.dg_ok, (dialog, which) -> {
                dialog.dismiss();
                restoreFile(backupFiles[position]);
            }).setNegativeButton(R.string.dg_no, (dialog, which) -> dialog.dismiss()).show();
        }
    }

    /**
     * Directories are accepted unless their name starts with "."; files are accepted only if the
     * name ends in ".denglu1backup". So ".cache/" and "notes.txt" are hidden, while
     * "a.denglu1backup" is listed.
     */
    public static class BackupFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            return (!file.getName().startsWith(".") && file
                    .isDirectory())
                    || (file.getName().endsWith(".denglu1backup") && file.isFile());
        }
    }

    private void restoreFile(File file) {
        final Observable<Integer> observable = viewModel.importFromFile(file);
        // The Integer from importFromFile goes to LocalRestoreObserver; the third argument is a
        // raw resource id.
        final LocalRestoreObserver observer = new LocalRestoreObserver(this, this, 2131689796);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    private void backupToPath(String path) {
        // Exports into the path string taken from pathView; LocalBackupObserver receives the
        // Boolean result.
        final Observable<Boolean> observable = viewModel.exportToDir(path);
        final LocalBackupObserver observer = new LocalBackupObserver(this, this, 2131689558);
        observable.subscribe(observer);
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }
}
