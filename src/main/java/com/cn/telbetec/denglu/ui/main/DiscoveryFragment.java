/*
 * Builds the discovery tab: a four-column grid of tool shortcuts, a panel of device system
 * details, and two buttons that hand off to the WeChat SDK. Each tool's icon, label and color come
 * from three parallel resource arrays, which buildToolItems packs into one SparseIntArray per
 * tool. The grid position of a tap then selects the screen that handleToolClick opens. System
 * details are filled once in initView, with the kernel string read on a background scheduler and
 * set on the main thread. The WeChat client handle is created lazily and shared by the share and
 * launch actions.
 */
package com.cn.telbetec.denglu.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drawable.DrawableTints;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.BaseRecyclerAdapter;
import com.cn.gardelin.ui.browse.BrowseActivity2;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.backup.BackupCloudActivity;
import com.cn.telbetec.denglu.ui.backup.BackupLocalActivity2;
import com.cn.telbetec.denglu.ui.backup.WebDavPanelAT;
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity;
import com.cn.telbetec.denglu.ui.privacy.PrivacyManagerAT;
import com.cn.telbetec.denglu.ui.share.ShareControllerAT;
import com.cn.telbetec.denglu.ui.thing.ThingPanelAT;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import utils.ColorStates;

import reactive.Pipeline;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import errors.ErrorConsumer;

public class DiscoveryFragment extends BaseFragment2 implements Refreshable {
    /**
     * labelIds, iconIds and colorIds are parallel: index i of each describes the tool at grid
     * position i, and that same index is the case handled in handleToolClick, so reordering one
     * array requires reordering the other two and the switch.
     */
    private final int[] labelIds = {
            R.string.gl, R.string.gk, R.string.ic, R.string.ib, R.string.g_, R.string.in, R.string.iu,
            R.string.io
    };
    private final int[] iconIds = {
            R.drawable.ay6, R.drawable.axu, R.drawable.ax8, R.drawable.awc, R.drawable.ay1, R.drawable.ay5,
            R.drawable.awk, R.drawable.awa
    };
    private final int[] colorIds = {
            R.color.f27593a, R.color.f27594b, R.color.f27595c, R.color.f27596d, R.color.f27597e,
            R.color.f27598f, R.color.f27599g, R.color.f27593a
    };

    private Handler handler = new Handler(Looper.getMainLooper());
    private NestedScrollView nestedScrollView;
    /**
     * Created on first use by getWxApi and reused afterwards; read it only through that method.
     */
    private IWXAPI wxApi;

    @Override
    public int getLayoutId() {
        return R.layout.h8;
    }

    @Override
    public void scrollToTop() {
        // nestedScrollView is assigned in initView, so before the view is built this call does
        // nothing.
        if (nestedScrollView != null) {
            nestedScrollView.P(0, 0);
        }
    }

    private void handleToolClick(View view, int position) {
        // position is the adapter index, which matches the array index used in buildToolItems; for
        // example, tapping the fourth cell (position 3) opens BackupCloudActivity. Any other
        // position falls to default and does nothing.
        switch (position) {
            case 0:
                BrowseActivity2.start(I1(), null);
                break;
            case 1:
                GeneratePassActivity.start(I1());
                break;
            case 2:
                startActivity(new Intent(I1(), BackupLocalActivity2.class));
                break;
            case 3:
                startActivity(new Intent(I1(), BackupCloudActivity.class));
                break;
            case 4:
                ShareControllerAT.start(I1());
                break;
            case 5:
                WebDavPanelAT.start(I1());
                break;
            case 6:
                ThingPanelAT.start(I1());
                break;
            case 7:
                PrivacyManagerAT.start(I1());
                break;
            default:
        }
    }

    /**
     * Styles a button-like TextView: the text takes the given color, and the background is a
     * rectangle with 5dp corners, tinted by a state list that ColorStates.pressedColors builds
     * from two variants of that same color. It is static, so it depends only on its arguments and
     * the view's context.
     */
    public static void applyTintStyle(@ColorInt int color, TextView textView) {
        GradientDrawable normalGradientDrawable = new GradientDrawable();
        normalGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        normalGradientDrawable.setCornerRadius(utils.Dimens.dpToPx(textView.getContext(), 5));
        Drawable background = DrawableTints.tint(normalGradientDrawable,
                ColorStates.pressedColors(ColorUtils.f(color, 50), ColorUtils.f(color, 100)));
        textView.setTextColor(color);
        textView.setBackground(background);
    }

    private void shareMiniProgram() {
        // Without the WeChat client installed, only the R.string.cr prompt is shown and no request
        // is sent.
        if (getWxApi().isWXAppInstalled()) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE;
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = "快来检测自己的账号有没有发生过泄露吧";
            msg.description = "快来检测自己的账号有没有发生过泄露吧！";

            // The thumbnail is encoded as PNG into memory because the message carries its image as
            // raw bytes in thumbData; the quality argument 100 has no effect on lossless PNG.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.f20575x);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            msg.thumbData = os.toByteArray();
            // Appending the current time in milliseconds gives each request a distinct transaction
            // string, so a callback can be matched to the request that caused it.
            req.transaction = "miniProgram" + System.currentTimeMillis();
            req.message = msg;
            // WXSceneSession sends the card to a chat conversation rather than to moments or
            // favorites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            getWxApi().sendReq(req);
        } else {
            prompt.Prompts.show(I1(), R.string.cr);
        }
    }

    private void launchMiniProgram() {
        // Same install check as shareMiniProgram; here only the mini program id and release type
        // are sent, so the mini program opens directly instead of being shared as a card.
        if (getWxApi().isWXAppInstalled()) {
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
            launchMiniProgramReq.userName = "YOUR_MINI_PROGRAM_ID";
            launchMiniProgramReq.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE;
            getWxApi().sendReq(launchMiniProgramReq);
        } else {
            prompt.Prompts.show(I1(), R.string.cr);
        }
    }

    private IWXAPI getWxApi() {
        // The first caller creates and registers the handle and later callers get the cached one,
        // so registerApp runs once per fragment instance.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(J1(), "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    /**
     * 获取系统版本
     *
     * @return 操作系统版本号
     */
    private static String getOsVersion() {
        String osVersion;
        try {
            // On Android this property holds the Linux kernel version; a SecurityException or
            // other failure is replaced by a fixed message instead of propagating.
            osVersion = System.getProperty("os.version");
        } catch (Exception e) {
            e.printStackTrace();
            osVersion = "Get Failed";
        }
        return osVersion;
    }

    private List<SparseIntArray> buildToolItems() {
        List<SparseIntArray> items = new ArrayList<>();
        // only the first seven tools are listed
        for (int i = 0; i < 7; i++) {
            SparseIntArray map = new SparseIntArray();
            // Keys 0, 1 and 2 hold the icon resource, the label resource and the resolved color
            // int, and ToolAdapter must read the same keys. The color is resolved here, so the
            // adapter receives an ARGB value rather than a resource id.
            map.put(0, iconIds[i]);
            map.put(1, labelIds[i]);
            map.put(2, ContextCompat.getColor(J1(), colorIds[i]));
            items.add(map);
        }
        return items;
    }

    private void bindSystemInfo() {
        TextView kernelTv = findView(R.id.f19919i3);
        TextView kernelStatusTv = findView(R.id.f19920i4);
        TextView androidVersionTv = findView(R.id.f19918i2);
        TextView securityPatchTv = findView(R.id.f19921i5);
        // getOsVersion runs on a background scheduler and its result is set on the main thread.
        // The subscription is passed to addDisposable, and errors go to ErrorConsumer instead of
        // being thrown.
        addDisposable(Pipeline.just(0).map(integer -> getOsVersion())
                .subscribeOn(schedulers.WorkerSchedulers.background())
                .observeOn(mainloop.MainSchedulers.mainThread())
                .subscribe(kernelTv::setText, new ErrorConsumer(false)));
        int apiVersion = Build.VERSION.SDK_INT;
        // Build.VERSION.SECURITY_PATCH exists only from API 23 (M), so older devices show the
        // R.string.jq text instead.
        if (apiVersion >= Build.VERSION_CODES.M) {
            securityPatchTv.setText(Build.VERSION.SECURITY_PATCH);
        } else {
            securityPatchTv.setText(R.string.jq);
        }
        // One of two fixed strings is chosen from the result of AppContext.isRooted.
        if (utils.AppContext.isRooted()) {
            kernelStatusTv.setText(R.string.jk);
        } else {
            kernelStatusTv.setText(R.string.jj);
        }
        // For example, release "10" on API 29 yields "Android 10 (API 29)".
        androidVersionTv.setText(String.format(Locale.getDefault(), "Android %s (API %d)",
                Build.VERSION.RELEASE, apiVersion));
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        TextView titleTv = findView(R.id.fz);
        nestedScrollView = findView(R.id.eq);
        ThemeHelper.bindTitleBar(titleTv, findView(R.id.g7),
                new ViewModelProvider(I1()).get(ThemeViewModel.class), this);
        titleTv.setText(R.string.f27749i);

        RecyclerView toolRv = findView(R.id.he);
        toolRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Nested scrolling is off so the grid moves with the outer NestedScrollView instead of
        // scrolling on its own; with four columns, the seven items form rows of four and three.
        toolRv.setNestedScrollingEnabled(false);
        toolRv.setLayoutManager(new GridLayoutManager(J1(), 4));
        BaseRecyclerAdapter adapter = new listadapter.ToolAdapter(buildToolItems());
        toolRv.setAdapter(adapter);
        adapter.setOnItemClickListener(this::handleToolClick);

        bindSystemInfo();

        TextView launchMiniBtn = findView(R.id.bj);
        // Both mini program buttons get the same tint color.
        applyTintStyle(ContextCompat.getColor(J1(), R.color.j_), launchMiniBtn);
        launchMiniBtn.setOnClickListener(this::onMiniProgramClick);

        TextView shareMiniBtn = findView(R.id.bu);
        applyTintStyle(ContextCompat.getColor(J1(), R.color.j_), shareMiniBtn);
        shareMiniBtn.setOnClickListener(this::onShareClick);
    }

    /**
     * These click handlers only forward to the WeChat actions, which do their own install check.
     */
    private void onMiniProgramClick(View view) {
        launchMiniProgram();
    }

    private void onShareClick(View view) {
        shareMiniProgram();
    }
}
