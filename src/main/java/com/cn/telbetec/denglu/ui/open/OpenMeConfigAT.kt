/*
 * Screen for pointing the app at a custom server made of a protocol, a domain and a port, or for
 * switching back to the default service. initView builds the views, asks the view model to read
 * the stored config, and then subscribes to its LiveData in observeData. The stored URL comes back
 * through configResult and is split into the protocol, domain and port fields. The test and save
 * buttons validate the fields and then call the view model. The switch and the back-press check
 * share the configured and defaultEnabled flags on the view model.
 */
package com.cn.telbetec.denglu.ui.open

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.ViewModelProvider
import adapter.SuggestArrayAdapter
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.widget.InputItemView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import rx.ErrorConsumer3
import dialog.DialogUtils
import ext.setOnThrottledClickListener
import app.util.ToastUtils

class OpenMeConfigAT : BaseActivity2() {
    private lateinit var viewModel: OpenMeConfigVM
    private lateinit var httpsTextView: AppCompatAutoCompleteTextView
    private lateinit var inputPort: InputItemView
    private lateinit var inputDomain: InputItemView
    private lateinit var switchView: SwitchMaterial
    private val errorConsumer = ErrorConsumer3()

    private fun observeData() {
        viewModel.configResult.observe(this) { result ->
            // 设置开关状态
            switchView.isChecked = !result.first

            val regex = "(https?)://([a-zA-Z0-9.-]+):([0-9]+)/?".toRegex()
            val matchResult = regex.find(result.second)
            if (matchResult != null) {
                val (protocol, domain, port) = matchResult.destructured

                // 设置域名和端口
                inputDomain.setText(domain)
                inputPort.setText(port)
                // 设置协议
                httpsTextView.setText("$protocol://")
                // Uses the same index convention as applyProtocol: 0 for https and 1 for http.
                val index = if (protocol == "https") {
                    // 选择https
                    0
                } else {
                    // 选择http
                    1
                }
                // The index is assigned directly instead of through applyProtocol, so the port
                // parsed from the URL is not replaced by a default.
                viewModel.protocol = index
                ToastUtils.showInfo("自定义配置已启用")
            } else {
                // A stored value that does not match leaves the fields as they were and shows no
                // toast.
                println("Invalid URL")
            }
        }

        // Delivers the outcome of testConnect, started by the test button through
        // submitConfig(false).
        viewModel.testResult.observe(this) { success ->
            if (success) {
                // 测试配置成功
                DialogUtils.showMessage(this, "测试成功")
            } else {
                DialogUtils.showMessage(this, "测试失败")
            }
        }

        viewModel.loading.observe(this) { isLoading ->
            if (isLoading) {
                showDialogDelayed(R.string.dl_95)
            } else {
                dismissDialog()
            }
        }
        viewModel.error.observe(this) { throwable ->
            errorConsumer.accept(throwable)
        }
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder().setMenu(R.menu.open_me) { item -> isSaveItem(item) }
            .build()
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION)
        window.setSoftInputMode(16)
    }

    override fun onBackPressed() {
        // Leaving needs confirmation only when no custom config is set and the default switch is
        // off; finish() runs only if the user confirms.
        if (!viewModel.configured && !viewModel.defaultEnabled) {
            DialogUtils.showConfirm(this, "自定义服务器配置未完成，确认离开并继续使用官方服务？") { _, _ ->
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 响应菜单事件的处理
     *
     * @param item 菜单
     */
    private fun isSaveItem(item: MenuItem): Boolean {
        // Only reports whether the chosen item is the save entry; it takes no other action.
        return item.itemId == R.id.open_me_menu_save
    }

    override fun getLayoutId(): Int {
        return R.layout.v_buy_msg
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(OpenMeConfigVM::class.java)
        val resources = resources
        toolbarHelper.setTitle(getString(R.string.dl_96))

        // 协议
        httpsTextView = findView(R.id.autoCompleteText_https)
        // 设置下拉框背景
        httpsTextView.setDropDownBackgroundResource(R.drawable.spinner_list_item_bg)
        // 设置下拉列表
        val spinnerArray = resources.getStringArray(R.array.http)
        val spinnerArrayAdapter = SuggestArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            spinnerArray
        )
        httpsTextView.setAdapter(spinnerArrayAdapter)
        httpsTextView.setDropDownAnchor(R.id.at_open_me_edit_https)
        // Positions other than 0 and 1 make applyProtocol throw.
        httpsTextView.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            // 切换协议
            applyProtocol(position)
        }
        val editHttp = findView<TextInputLayout>(R.id.at_open_me_edit_https)

        inputPort = findView(R.id.input_item_port)
        inputDomain = findView<InputItemView>(R.id.input_item_domain)
        val buttonTest = findView<Button>(R.id.at_open_me_test)
        buttonTest.setOnThrottledClickListener {
            submitConfig(false)
        }

        val buttonSave = findView<Button>(R.id.at_open_me_save)
        buttonSave.setOnThrottledClickListener {
            submitConfig(true)
        }

        // 初始化开关状态
        editHttp.isEnabled = false
        // Every control starts disabled; the switch listener enables them only while the switch is
        // unchecked.
        val controlViewArr = arrayOf<View>(
            editHttp,
            inputPort,
            inputDomain,
            buttonTest,
            buttonSave
        )
        setViewsEnabled(controlViewArr, false)
        switchView = findView(R.id.switch_use_denglu1_open)
        // The configResult observer also sets isChecked, so this listener runs for programmatic
        // changes whenever the value actually changes.
        switchView.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            setViewsEnabled(
                controlViewArr,
                !isChecked
            )
            // onBackPressed reads this flag to decide whether to warn before leaving.
            viewModel.defaultEnabled = isChecked
            // 启用时清除配置
            if (isChecked) {
                // This also runs when the observer checks the switch, not only when the user taps
                // it.
                viewModel.clearConfig()
            }
        }

        // 加载配置
        viewModel.readConfig()
        // 监听数据
        observeData()
    }

    /**
     * 提交配置
     */
    private fun submitConfig(noTest: Boolean) {
        val domain = inputDomain.getInputString()

        val port = inputPort.getInputString()
        // The domain only has to be non-empty; its format is not checked here.
        if (domain.isEmpty()) {
            ToastUtils.showError("domain不能为空！")
            return
        }

        // 检查端口是否为空
        if (port.isEmpty() || !TextUtils.isDigitsOnly(port)) {
            ToastUtils.showError("请先设置纯数字的端口！")
            return
        }

        if (noTest) {
            // 不测试配置
            if (viewModel.saveConfig(port, domain)) {
                ToastUtils.showInfo("已启用新的自定义配置")
                finish()
            } else {
                ToastUtils.showInfo("检测到和已启用的配置完全一样！")
            }
        } else {
            // 先测试配置
            viewModel.testConnect(port, domain)
        }
    }

    /**
     * 设置组件是否可用
     *
     * @param arr    组件
     * @param enable 组件状态
     */
    private fun setViewsEnabled(arr: Array<View>, enable: Boolean) {
        for (view in arr) {
            view.isEnabled = enable
        }
    }

    /**
     * 切换协议
     */
    private fun applyProtocol(index: Int) {
        // 切换协议
        viewModel.protocol = index
        // 端口
        val defaultPort = when (index) {
            0 -> {
                "443"
            }

            1 -> {
                "80"
            }

            else -> {
                // Any index other than 0 or 1 fails fast.
                throw IllegalArgumentException("unknown index of protocol :$index")
            }
        }
        val currentTex = inputPort.getInputString()
        // Only an empty port or a protocol default is replaced. For example, switching to http
        // turns "443" into "80", while a custom "8443" stays as it is.
        if (currentTex.isEmpty() || currentTex == "80" || currentTex == "443") {
            inputPort.setText(defaultPort)
        }
    }
}
