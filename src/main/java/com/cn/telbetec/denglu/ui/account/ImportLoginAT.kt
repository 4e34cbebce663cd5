/*
 * Lets the user import login accounts either from pasted text (import type 2) or from a text file
 * picked through the system picker. initView wires the source dropdown, the clipboard paste icon
 * and the file field. onActivityResult stores the chosen file's Uri and name. startImport checks
 * the input, then parses and saves the accounts on an IO thread and shows the added, failed and
 * skipped counts on the main thread. All user choices live in ImportLoginVM, which
 * ViewModelProvider keeps across configuration changes. initView must run before the other methods
 * because it assigns the lateinit fields.
 */
package com.cn.telbetec.denglu.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.cn.zenlenix.app.BaseActivity2
import app.util.ClipboardUtils
import app.util.DrawableUtils
import app.util.LogUtils
import app.util.ToastUtils
import dialog.DialogUtils
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.data.api.AppException
import app.database2.DataCenter
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.function.dataimport.ClipboardImportParser
import com.cn.telbetec.denglu.function.dataimport.DataImporter
import app.importer.ImportResult
import observer.ApiObserver
import rx.RxTransformers
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import adapter.SuggestArrayAdapter
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.FileNotFoundException

/**
 * Holds only view references and the importer; the import type, file Uri, file name and pasted
 * text are read from and written to viewModel.
 */
class ImportLoginAT : BaseActivity2() {


    private lateinit var viewModel: ImportLoginVM
    private lateinit var inputImportPastView: TextInputLayout
    private lateinit var inputImportFileView: TextInputLayout
    private lateinit var importFileTextView: EditText
    /**
     * Created once per activity; getParser is called on the IO thread with whatever import type is
     * current when the import runs.
     */
    private val dataImporter = DataImporter()


    /**
     * Checks run in order and each failure shows a toast and returns. For example, no source
     * chosen (type below 0) fails first, and type 0 with no picked file fails on the missing Uri.
     */
    private fun startImport() {
        val importType = viewModel.getImportType()
        if (importType < 0) {
            ToastUtils.show(R.string.error_import_type)
            return
        }
        // Every type other than 2 is file-based, so both the Uri and the file name are required;
        // onActivityResult sets them together.
        if (importType != 2) {
            if (viewModel.getFileUri() == null) {
                ToastUtils.show(R.string.error_select_import_file)
                return
            }
            if (TextUtils.isEmpty(viewModel.getFileName())) {
                ToastUtils.show(R.string.error_select_import_file)
                return
            }
        } else {
            // The field is read and trimmed when the button is pressed, so input made only of
            // whitespace is rejected as empty.
            viewModel.setPasteContent(inputImportPastView.editText?.text.toString().trim())
            if (viewModel.getPasteContent().isBlank()) {
                ToastUtils.show(R.string.need_import_content)
                return
            }
        }
        // The start time is taken before the chain is built and is passed with 500 ms to
        // RxTransformers.minDuration.
        val start = System.currentTimeMillis()
        val s = Observable.just(0)
                .compose(RxTransformers.minDuration(start, 500L))
                .map(object : Function<Int, ImportResult> {
                    override fun apply(it: Int): ImportResult {
                        val dataImportParser = dataImporter.getParser(viewModel.getImportType())
                        // A ClipboardImportParser fills the list from the stored pasted text;
                        // every other parser reads the file stream instead.
                        if (dataImportParser is ClipboardImportParser) {
                            val importAccounts = ArrayList<LoginAccount>()
                            dataImportParser.parseText(viewModel.getPasteContent(), importAccounts)
                            return DataCenter.getLoginAccountDao().importAccounts(importAccounts)
                        }
                        // A FileNotFoundException and a null stream both become the same
                        // AppException, which reaches ApiObserver as an error instead of a result.
                        val inputStream = try {
                            contentResolver.openInputStream(viewModel.getFileUri()!!)
                        } catch (e: FileNotFoundException) {
                            throw AppException(1006)
                        } ?: throw AppException(1006)
                        val importAccounts = dataImportParser.parse(inputStream)
                        return DataCenter.getLoginAccountDao().importAccounts(importAccounts)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiObserver<ImportResult>(this, R.string.creating) {
                    override fun onSuccess(importResult: ImportResult) {
                        // Sends the refresh broadcast with argument 0 before the dialog is shown.
                        IRefreshReceiver.sendRefreshBroadcast(applicationContext, 0)
                        val activity: Activity = this@ImportLoginAT
                        // The arguments are passed as added, failed, skipped to fill the
                        // placeholders of import_result_tips.
                        DialogUtils.showMessage(activity, activity.getString(R.string.import_result), getString(R.string.import_result_tips,
                                importResult.added, importResult.failed, importResult.skipped))
                    }
                })
        // Hands the subscription to addDisposable.
        addDisposable(s)
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_login
    }

    override fun createToolbarHelper(): ToolbarHelper {
        val builder = ToolbarHelper.Builder()
        builder.setTransparent(true)
        return builder.build()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Fetched first because every later step in this method reads or writes the view model.
        viewModel = ViewModelProvider(this).get(ImportLoginVM::class.java)

        toolbarHelper.setTitle(getString(R.string.import_tips))

        val tipView: TextView = findViewById(R.id.tv_tip_import_login_1)
        inputImportPastView = findViewById(R.id.input_import_clipboard_login)
        inputImportFileView = findViewById(R.id.input_import_file_login)
        // The end icon pastes the clipboard text into the input
        inputImportPastView.setEndIconOnClickListener {
            val clipText = ClipboardUtils.getText()
            if (!TextUtils.isEmpty(clipText)) {
                inputImportPastView.editText?.setText(clipText)
            } else {
                ToastUtils.show(2131886887)
            }
        }
        tipView.background = DrawableUtils.createRoundedDrawable(5.0f,
                ContextCompat.getColor(applicationContext, 2131099699))

        importFileTextView = findViewById(R.id.et_import_file_login)
        importFileTextView.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "text/*"
            startActivityForResult(intent, 111)
        }

        val sourceView: AutoCompleteTextView = findViewById(2131296398)
        val importSources = resources.getStringArray(R.array.login_import_sources)
        sourceView.setDropDownBackgroundResource(2131230822)
        sourceView.setAdapter(SuggestArrayAdapter(this, android.R.layout.simple_list_item_1, importSources))
        sourceView.dropDownAnchor = 2131296853
        // After recreation, a stored type shows its source name again. The array index is the
        // import type, so index 2 selects paste mode.
        val importType = viewModel.getImportType()
        if (importType >= 0) {
            sourceView.setText(importSources[importType])
        }
        // The clicked list position is stored as the import type as it is.
        sourceView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            viewModel.setImportType(position)
            updateImportViews()
        }
        // Sets the initial visibility to match the stored type; with no type chosen (below 0), the
        // file input is shown.
        updateImportViews()
        findViewById<Button>(R.id.btn_import_login).setOnClickListener { startImport() }
    }

    // Import type 2 takes pasted text, the others read a selected file
    private fun updateImportViews() {
        if (viewModel.getImportType() == 2) {
            inputImportPastView.visibility = View.VISIBLE
            inputImportFileView.visibility = View.GONE
        } else {
            inputImportPastView.visibility = View.GONE
            inputImportFileView.visibility = View.VISIBLE
        }
    }

    /**
     * Only a successful result for request 111 with a non-null Uri changes state; a cancelled pick
     * keeps the previous file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                LogUtils.logWithTag("ImportLoginAT", "Uri: $uri")
                viewModel.setFileUri(uri)
                // Runs before getFileName so the field shows the new file's name, not the old one.
                viewModel.loadFileName(uri)
                importFileTextView.setText(viewModel.getFileName())
            }
        }
    }
}
