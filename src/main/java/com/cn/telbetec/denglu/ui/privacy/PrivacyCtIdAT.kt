/*
 * Collects a person's name, an 18-character ID number and a photo of an identity card, then
 * uploads them for a match score and reports the result in a dialog. The photo picker is opened
 * with request code 11. onActivityResult decodes the chosen image into realNameBmp and shows a
 * preview of it. The confirm button validates all three inputs before calling PrivacyPhotoApi, and
 * VerifyResultCallback turns the returned score into a dialog. The screen is started for result
 * with code 546 and sets RESULT_OK only when the score reaches 700.
 */
package com.cn.telbetec.denglu.ui.privacy

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.cn.zenlenix.app.BaseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.widget.ClearEditText
import com.google.android.material.button.MaterialButton

import app.api.PrivacyPhotoApi
import app.util.DensityUtils
import app.util.LogUtils
import app.util.ToastUtils

import dialog.DialogUtils

import observer.ApiObserver

import store.IdentityCertStore

class PrivacyCtIdAT : BaseActivity2() {

    private lateinit var btnConfirm: MaterialButton
    private lateinit var btnSelectPic: MaterialButton
    private lateinit var etName: ClearEditText
    private lateinit var etIdNumber: ClearEditText
    private lateinit var imvPreview: ImageView

    /**
     * Holds the decoded photo and stays null until a pick decodes successfully; a failed decode
     * leaves any earlier bitmap in place, and onConfirmClick refuses to upload while this is null.
     */
    private var realNameBmp: Bitmap? = null

    companion object Launcher {
        fun start(activity: Activity) {
            // PrivacyManagerAT.onActivityResult checks for 546, so this value must change together
            // with that check.
            activity.startActivityForResult(Intent(activity, PrivacyCtIdAT::class.java), 546)
        }
    }

    override fun getLayoutId(): Int = R.layout.at_privacy_certificate_id

    override fun initView(savedInstanceState: Bundle?) {
        btnConfirm = findViewById(R.id.btn_confirm)
        btnSelectPic = findViewById(R.id.btn_select_pic)
        etName = findViewById(R.id.et_name)
        etIdNumber = findViewById(R.id.et_id_number)
        imvPreview = findViewById(R.id.imv_preview)
        toolbarHelper.setTitle("身份认证")
        btnConfirm.setOnClickListener { onConfirmClick(it) }
        btnSelectPic.setOnClickListener { onSelectPicClick(it) }
    }

    /**
     * Checks run in the order name, ID, photo, and the first failure shows one toast and returns;
     * the ID check looks only at length, so any 18 characters pass.
     */
    private fun onConfirmClick(view: View) {
        val id = etIdNumber.textString
        val name = etName.textString
        val pic = realNameBmp
        if (name.isEmpty()) {
            ToastUtils.showError("请先输入您的姓名")
            return
        }
        if (id.length != 18) {
            ToastUtils.showError("请先输入18位身份证号")
            return
        }
        if (pic == null) {
            ToastUtils.showError("请先选择您的身份证人像面照片")
            return
        }
        // The name, ID and bitmap go to uploadPhoto in that order, and the subscription is
        // registered through addDisposable.
        val subscription = PrivacyPhotoApi.getInstance().uploadPhoto(id, name, pic)
            .subscribeWith(VerifyResultCallback(this))
        addDisposable(subscription)
    }

    private fun onSelectPicClick(view: View) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/png", "image/jpeg", "image/bmp"))
        startActivityForResult(intent, 11)
    }

    override fun configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code, or a missing data Intent or Uri changes nothing.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            val fileUri = data.data
            if (fileUri != null) {
                val ctx = applicationContext
                LogUtils.logWithTag("PrivacyCtIdAT", "Uri: $fileUri")
                try {
                    // ImageDecoder is available only from API 28 (P), so older devices use
                    // MediaStore.Images.Media.getBitmap instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        realNameBmp = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, fileUri))
                    } else {
                        realNameBmp = MediaStore.Images.Media.getBitmap(contentResolver, fileUri)
                    }
                } catch (e: Exception) {
                    LogUtils.logWithTag("PrivacyCtIdAT", "decode failed: $e")
                    ToastUtils.showError("图片读取失败，请重新选择")
                    return
                }
                imvPreview.visibility = View.VISIBLE
                // Example: a button 1000 px wide gives a preview of 1000 by 632 px, because 1000 /
                // 1.58 ≈ 632.9 and the result is truncated.
                val width = btnConfirm.width
                val round = DensityUtils.dp2px(ctx, 5f)
                // preview height follows the card's width-to-height ratio
                Glide.with(this)
                    .load(fileUri)
                    .override(width, (width / 1.58).toInt())
                    .into(imvPreview)
            }
        }
    }

    /**
     * Receives the upload result as a string and builds the outcome dialog; it is constructed with
     * the dialog_loading string resource.
     */
    class VerifyResultCallback(private val activity: PrivacyCtIdAT) :
        ApiObserver<String>(activity, R.string.dialog_loading) {
        override fun onSuccess(result: String) {
            super.onSuccess(result)
            // The result must parse as a float, because toFloat throws a NumberFormatException on
            // any other text.
            val scores = result.toFloat()
            // a score of at least 700 counts as a match
            val msg = if (scores >= 700) {
                "验证成功，照片与个人信息匹配！匹配度：$scores"
            } else {
                "验证失败，照片与个人信息不匹配！匹配度：$scores"
            }
            // Uses the same 700 threshold as the message, so the title and text always agree.
            val title = if (scores >= 700) "保存认证凭证" else "提醒"
            DialogUtils.builder(activity).setTitle(title)
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    IdentityCertStore.setCertified(false)
                    activity.finish()
                }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    if (scores >= 700) {
                        activity.setResult(Activity.RESULT_OK)
                    }
                    // OK returns RESULT_OK only after a match, so the caller refreshes its
                    // identity row only when the score reaches 700.
                    activity.finish()
                }
                .setMessage(msg).show()
        }
    }

}
