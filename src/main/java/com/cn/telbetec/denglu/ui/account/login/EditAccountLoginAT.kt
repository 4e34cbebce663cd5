/*
 * Lets the user create or edit one saved login (alias, username, password, website, remark and
 * linked apps) and hands it to EditAccountLoginVM for saving. A mode extra picks the path: edit
 * mode loads an existing account by uid, while add mode pre-fills from an optional template or
 * scanned URL and title. Field edits stay in the views until the confirm menu copies them into
 * viewModel.account and calls commitData. LiveData from the view model drives the form:
 * password-strength colouring, loaded account values, and toast or dialog feedback, including
 * finishing after a successful commit. Linked apps are chosen in LinkAppActivity and come back
 * through an activity-result launcher.
 */
package com.cn.telbetec.denglu.ui.account.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.ViewModelProvider
import app.database2.DataCenter
import app.database2.LoginAccountDao
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.LoginAccount
import com.cn.telbetec.denglu.entity.LoginLinkApp
import com.cn.telbetec.denglu.entity.LoginTemplate
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer
import com.cn.telbetec.denglu.util.PassUtils
import com.cn.telbetec.denglu.widget.HttpSpinnerHelper
import com.cn.telbetec.denglu.widget.InputItemView
import com.cn.telbetec.denglu.widget.SimpleTextWatcher
import com.google.android.material.textfield.TextInputLayout
import dialog.DialogUtils
import ui.EditTextUtil
import rx.ErrorConsumer3
import helper.LinkAppFormatter
import app.util.KeyboardUtils
import app.util.LogUtils
import app.util.ToastUtils

/**
 * Screen state is split: form text lives in the InputItemViews, while linked apps and the object
 * being saved live in viewModel.account.
 */
class EditAccountLoginAT : BaseActivity2() {
    /**
     * Read from the intent in createToolbarHelper; until that runs it keeps the MODE_EDIT default,
     * which initView and the commit_ok branch both rely on.
     */
    private var mode = MODE_EDIT
    private lateinit var mInputAlias: InputItemView
    private lateinit var mInputUsername: InputItemView
    private lateinit var mInputPassword: InputItemView
    private lateinit var mInputUrl: InputItemView
    private lateinit var mHttpsSpinner: AppCompatSpinner
    private lateinit var mInputRemark: InputItemView
    private lateinit var mInputLinkApp: InputItemView
    private lateinit var viewModel: EditAccountLoginVM
    private var textWatcher: SimpleTextWatcher? = null
    private val errorConsumer = ErrorConsumer3()
    /**
     * Loaded from the same array resource the spinner is bound to, so a selected spinner position
     * indexes the matching entry here.
     */
    private lateinit var httpEntries: Array<String>

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handleLinkResult(result)
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_account_login
    }

    override fun createToolbarHelper(): ToolbarHelper {
        // The mode is captured here, not in initView, so it is set when the view setup branches on
        // it.
        mode = intent.getIntExtra(INTENT_KEY_MODE, MODE_EDIT)
        return ToolbarHelper.Builder()
            .setMenu(R.menu.menu_confirm) { this.onMenuItemClicked(it) }
            .setNavigationClickListener { this.onBackClicked(it) }
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE)
        addUiFlags(UiConfig.SLIDE_BACK)
    }

    /**
     * Back is routed through a confirmation; only the positive button dismisses the dialog and
     * finishes, so unsaved edits are never dropped silently.
     */
    override fun onBackPressed() {
        KeyboardUtils.hideSoftInputForActivity(this)
        DialogUtils.showConfirm(
            this,
            R.string.abort_edit_msg
        ) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.dismiss()
            finish()
        }
    }

    /**
     * Detaches the watcher that initView attached, so late text changes do not reach the view
     * model once the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        textWatcher?.let {
            mInputPassword.editText.removeTextChangedListener(it)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[EditAccountLoginVM::class.java]
        httpEntries = resources.getStringArray(R.array.http)

        mInputLinkApp = findView(R.id.inputItem_link_app)
        // The linked-app field is read-only and acts as a button that opens the picker.
        EditTextUtil.setEditable(false, mInputLinkApp.editText)
        mInputLinkApp.setText(getString(R.string.link_app_empty_tip))
        mInputLinkApp.editText.setOnClickListener { view: View -> openLinkApp(view) }

        mInputAlias = findView(R.id.inputItem_alias)
        mInputUsername = findView(R.id.inputItem_username)
        mInputPassword = findView(R.id.inputItem_password)

        mInputPassword.setCustomEndIcon(R.drawable.ic_refresh_btn_24) { this.fillRandomPassword(it) }
        // Every password change re-scores the text; the result returns through scoreLiveData,
        // which recolours the field in observeData.
        textWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    viewModel.calculateScore(it.toString())
                }
            }
        }
        mInputPassword.editText.addTextChangedListener(textWatcher)

        mInputUrl = findView(R.id.inputItem_url)
        mInputRemark = findView(R.id.inputItem_remark)
        mHttpsSpinner = findView(R.id.spinner_https)
        HttpSpinnerHelper.bind(this, mHttpsSpinner, R.array.http)

        when (mode) {
            MODE_EDIT -> {
                toolbarHelper.setTitle(getString(R.string.title_edit_account))
                // Editing hides the linked-app row, so links can only be picked while adding.
                mInputLinkApp.visibility = View.GONE
                intent.getStringExtra(INTENT_KEY_ACCOUNT_UID).let {
                    LogUtils.logWithTag("EditAccountLoginAT", ("mMode = MODE_EDIT,accountUid=$it"))
                    // A null or empty uid skips loading and leaves the form blank.
                    if (!it.isNullOrEmpty()) {
                        viewModel.loadAccount(it)
                    }
                }
            }

            MODE_ADD -> {
                toolbarHelper.setTitle(getString(R.string.title_add_account))
                // API 33 added the typed getParcelableExtra; older releases need the deprecated
                // untyped call.
                val template = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(INTENT_KEY_ACCOUNT_TEMPLATE, LoginTemplate::class.java)
                } else {
                    intent.getParcelableExtra<LoginTemplate>(INTENT_KEY_ACCOUNT_TEMPLATE)
                }
                template?.let {
                    mInputAlias.setText(it.accountName)
                    fillWebsite(it.website)
                    // A template with a package name seeds a single linked app named after the
                    // template's account, replacing any links already on the account.
                    if (!it.packageName.isNullOrEmpty()) {
                        viewModel.account.linkApps = arrayListOf<LoginLinkApp>().apply {
                            add(LoginLinkApp().apply {
                                name = it.accountName
                                packageName = it.packageName
                            })
                        }
                        mInputLinkApp.setText(it.accountName)
                    }
                }
                val scanUrl = intent.getStringExtra(INTENT_KEY_SCAN_URL)
                val scanTitle = intent.getStringExtra(INTENT_KEY_SCAN_ALIAS)
                // Scan data is applied after the template, so when both are present the scanned
                // URL and title win; both must be non-empty or neither is used.
                if (!scanTitle.isNullOrEmpty() && !scanUrl.isNullOrEmpty()) {
                    fillWebsite(scanUrl)
                    mInputAlias.setText(scanTitle)
                }
            }
        }
        observeData()
    }

    private fun openLinkApp(view: View) {
        // The current links are passed in so the picker can start from them; its result lands in
        // handleLinkResult.
        val intent = Intent(this, LinkAppActivity::class.java).apply {
            putParcelableArrayListExtra("linkedApps", viewModel.account.linkApps)
        }
        launcher.launch(intent)
    }

    private fun fillRandomPassword(view: View) {
        // Overwriting the text fires the password watcher, so the strength score updates for the
        // generated value too.
        val pass = PassUtils.generatePassword(16, 15)
        mInputPassword.setText(pass)
    }

    private fun observeData() {
        viewModel.scoreLiveData.observe(this) { score: Int ->
            val inputLayout: TextInputLayout = mInputPassword.inputLayout
            val scoreColor = SecurityAnalyzer.scoreColor(score)
            val colorStateList = ColorStateList.valueOf(scoreColor)
            inputLayout.setBoxStrokeColor(scoreColor)
            inputLayout.setHintTextColor(colorStateList)
            val s = getString(R.string.hint_psw_input)
            // Box stroke, hint colour and hint label all follow the same score, so they always
            // change together.
            inputLayout.hint = SecurityAnalyzer.formatLabel(s, score, applicationContext)
        }

        // Fills the editable fields from a loaded account; linked apps are not shown because that
        // row is hidden in edit mode.
        viewModel.accountLiveData.observe(this) { account: LoginAccount ->
            mInputAlias.setText(account.accountName)
            mInputUsername.setText(account.userName)
            mInputPassword.setText(account.password)
            fillWebsite(account.website)
            mInputRemark.setText(account.remark)
        }

        viewModel.tipFlag.observe(this) {
            when (it) {
                EditAccountLoginVM.TipFlag.account_alias_empty -> {
                    ToastUtils.show(R.string.account_alias_empty)
                }

                EditAccountLoginVM.TipFlag.username_empty -> {
                    ToastUtils.show(R.string.account_username_empty)
                }

                EditAccountLoginVM.TipFlag.password_length_error -> {
                    ToastUtils.show(R.string.pass_text_summary_error_len)
                }

                EditAccountLoginVM.TipFlag.commit_ok -> {
                    ToastUtils.showLong(R.string.insert_ok)
                    // Edit sets RESULT_OK for the caller that used startEdit's request code and
                    // sends a refresh broadcast; add sends an add broadcast instead. Both then
                    // close the screen.
                    when (mode) {
                        MODE_EDIT -> {
                            setResult(RESULT_OK)
                            IRefreshReceiver.sendRefreshBroadcast(this, 0)
                        }

                        MODE_ADD -> IRefreshReceiver.sendAddBroadcast(this, 0)
                    }
                    finish()
                }

                EditAccountLoginVM.TipFlag.commit_failed -> {
                    ToastUtils.show(R.string.insert_failed)
                }

                EditAccountLoginVM.TipFlag.commit_repeat -> {
                    ToastUtils.show(R.string.account_has_exists_tip)
                }

                EditAccountLoginVM.TipFlag.url_empty -> {
                    // The account is already filled by commitAccount, so confirming resubmits the
                    // same viewModel.account, this time with true as the second argument.
                    // Cancelling leaves the user on the form.
                    DialogUtils.confirmBuilder(this) { dialog: DialogInterface, _: Int ->
                        viewModel.commitData(mode == MODE_ADD, true)
                    }.setMessage(R.string.matching_website_null).show()
                }

                else -> {
                }
            }
        }

        viewModel.error.observe(this) {
            errorConsumer.accept(it)
        }
    }

    /**
     * Only RESULT_OK with a non-empty list replaces the links; null data or an empty list changes
     * nothing. The alias is overwritten with the first app's name, and the field shows all names
     * joined.
     */
    private fun handleLinkResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                val linkedApps = data.getParcelableArrayListExtra<LoginLinkApp>(
                    "linkedApps"
                )
                if (!linkedApps.isNullOrEmpty()) {
                    viewModel.account.linkApps = linkedApps
                    mInputAlias.setText(linkedApps[0].name)
                    mInputLinkApp.setText(LinkAppFormatter.joinNames(linkedApps))
                }
            }
        } else if (result.resultCode == 274) {
            // the linked apps were cleared
            viewModel.account.linkApps = null
            mInputLinkApp.setText(getString(R.string.link_app_empty_tip))
        }
    }

    /**
     * Copies the form into viewModel.account in place, so fields not assigned here, such as
     * linkApps or whatever loadAccount set, keep their current values.
     */
    private fun commitAccount() {
        KeyboardUtils.hideSoftInputForActivity(this)
        viewModel.account.apply {
            userRowId = DataCenter.getUser().rowId
            accountName = mInputAlias.getInputString()
            userName = mInputUsername.getInputString()
            password = mInputPassword.getInputString()
            val originWeb = mInputUrl.getInputString()
            val selectedItemPosition = mHttpsSpinner.selectedItemPosition
            // The scheme comes from the spinner entry and the host from the text field, e.g.
            // position 0 with "a.b" passes httpEntries[0] and "a.b".
            website = LoginAccountDao.normalizeWebsite(httpEntries[selectedItemPosition], originWeb)
            remark = mInputRemark.getInputString()
        }
        viewModel.commitData(mode == MODE_ADD)
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_confirm -> {
                commitAccount()
                return true
            }

            R.id.menu_refresh -> {
                // The generator screen is started without a result callback, so nothing it
                // produces is written back into this form.
                GeneratePassActivity.start(this)
                return true
            }

            else -> {
                // Returning false leaves unknown items for other handlers.
                return false
            }
        }
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun fillWebsite(str: String?) {
        if (str.isNullOrEmpty()) return
        try {
            if (!str.startsWith("https://") && !str.startsWith("http://")) {
                mHttpsSpinner.setSelection(1)
                mInputUrl.setText(str)
            } else {
                val arr = str.split("://".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                if ("http" == arr[0]) {
                    mHttpsSpinner.setSelection(1)
                } else if ("https" == arr[0]) {
                    mHttpsSpinner.setSelection(0)
                }
                if (arr.size > 1) {
                    mInputUrl.setText(arr[1])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show(R.string.login_url_inconformity)
        }
    }

    companion object {

        private const val MODE_EDIT = 1
        private const val MODE_ADD = 0
        private const val INTENT_KEY_MODE = "mode"
        private const val INTENT_KEY_ACCOUNT_TEMPLATE = "account_template"
        private const val INTENT_KEY_ACCOUNT_UID = "accountUid"
        private const val INTENT_KEY_SCAN_URL = "scan_url"
        private const val INTENT_KEY_SCAN_ALIAS = "scan_alias"

        /**
         * Add mode with a blank form.
         */
        @JvmStatic
        fun start(activity: Activity) {
            startInternal(activity, MODE_ADD)
        }

        /**
         * The only entry point that passes a request code, so it is the only one whose caller
         * receives the RESULT_OK set on commit.
         */
        @JvmStatic
        fun startEdit(activity: Activity, accountUid: String, requestCode: Int) {
            startInternal(activity, MODE_EDIT, accountUid, requestCode = requestCode)
        }

        /**
         * The pair's first value becomes the alias and its second the URL.
         */
        @JvmStatic
        fun startWithScan(
            activity: Activity,
            scanInfo: Pair<String, String>
        ) {
            startInternal(activity, MODE_ADD, scanInfo = scanInfo)
        }

        @JvmStatic
        fun startWithTemplate(activity: Activity, template: LoginTemplate) {
            startInternal(activity, MODE_ADD, template = template)
        }

        private fun startInternal(
            activity: Activity, mode: Int, accountUid: String? = null,
            template: LoginTemplate? = null,
            scanInfo: Pair<String, String>? = null,
            requestCode: Int? = null,
        ) {
            val intent = Intent(activity, EditAccountLoginAT::class.java).apply {
                putExtra(INTENT_KEY_MODE, mode)
                // A null uid is still written for the add modes; initView only reads the uid in
                // edit mode.
                putExtra(INTENT_KEY_ACCOUNT_UID, accountUid)
                template?.let {
                    putExtra(INTENT_KEY_ACCOUNT_TEMPLATE, it)
                }
                scanInfo?.let {
                    putExtra(INTENT_KEY_SCAN_ALIAS, it.first)
                    putExtra(INTENT_KEY_SCAN_URL, it.second)
                }
            }
            // With a request code, the caller must use the legacy onActivityResult path to see the
            // result.
            if (requestCode != null) {
                activity.startActivityForResult(intent, requestCode)
            } else {
                activity.startActivity(intent)
            }
        }
    }
}
