/*
 * Builds the autofill responses this app's service returns, along with the helpers around them.
 * parseStructure walks the view tree of a fill request and records the username and password field
 * ids in an AutofillParams, stopping once that object reports complete. addDatasets then turns a
 * list of AutofillData into one Dataset per entry aimed at those ids. It takes the inline path
 * when getInlinePresentationSpecs returned specs and the dropdown-only path when it returned null.
 * Both paths share getAppIcon and createRemoteViews, findAutofillValue reads a field's current
 * text back from a structure, and the remaining methods query or open the system autofill settings
 * or decide through shouldAutofill whether a request is served.
 */
package app.autofill;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.app.slice.Slice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.autofill.Dataset;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.InlinePresentation;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InlineSuggestionsRequest;
import android.widget.RemoteViews;
import android.widget.inline.InlinePresentationSpec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.function.autofill.AutofillData;
import com.cn.telbetec.denglu.function.autofill.AutofillParams;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;

import androidx.autofill.inline.v1.InlineSuggestionUi;
import app.util.DensityUtils;
import app.util.DrawableUtils;
import app.util.LogUtils;

import java.util.List;
import java.util.Stack;

/**
 * Autofill辅助类
 */
public class AutofillHelper {

    /**
     * 根据系统或IME是否支持inline建议，选择添加数据的方式
     */
    public static void addDatasets(List<AutofillData> autofillDataList, AutofillParams autofillParams, Context context,
                                   FillResponse.Builder responseBuilder, List<InlinePresentationSpec> inlineSpecList) {
        // A null spec list is what getInlinePresentationSpecs returns below Android R or when the
        // IME sent no inline request, so null alone selects the dropdown-only path.
        if (inlineSpecList == null) {
            LogUtils.logAutofill("当前系统或IME不支持inline autofill");
            addDatasetsWithoutInline(autofillDataList, autofillParams, context, responseBuilder);
        } else {
            LogUtils.logAutofill("支持inline autofill");
            addInlineDatasets(autofillDataList, autofillParams, context, responseBuilder, inlineSpecList);
        }
    }

    /**
     * 若没有inline，只有ui横幅，则直接调用下面这个设置数据
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void addDatasetsWithoutInline(List<AutofillData> autofillDataList, AutofillParams autofillParams,
                                                  Context context, FillResponse.Builder responseBuilder) {
        // The icon belongs to the app being filled (autofillParams.packageName), not to this app,
        // and is loaded once for all rows; it may be null, in which case createRemoteViews falls
        // back to a bundled drawable.
        Bitmap appIcon = getAppIcon(context.getApplicationContext(), autofillParams.packageName);
        // 添加数据
        for (AutofillData data : autofillDataList) {
            //创建一个 RemoteViews 对象，通过该对象来为 Dataset 设置显示效果
            RemoteViews presentationUserName = createRemoteViews(context.getPackageName(), appIcon, data);
            RemoteViews presentationPwd = createRemoteViews(context.getPackageName(), appIcon, data);

            //设置建议填充的数据
            Dataset.Builder datasetBuilder = new Dataset.Builder();
            // Either id may still be null after parseStructure, so each field gets a value only
            // when its id was found.
            if (autofillParams.usernameId != null) {
                datasetBuilder.setValue(autofillParams.usernameId, AutofillValue.forText(data.username),
                        presentationUserName);
            }
            if (autofillParams.passwordId != null) {
                datasetBuilder.setValue(autofillParams.passwordId, AutofillValue.forText(data.password),
                        presentationPwd);
            }
            //调用 Builder 去构建 Dataset 对象
            responseBuilder.addDataset(datasetBuilder.build());
        }
    }

    /**
     * 添加inline建议
     */
    @TargetApi(Build.VERSION_CODES.R)
    private static void addInlineDatasets(List<AutofillData> autofillDataList, AutofillParams autofillParams, Context context,
                                          FillResponse.Builder responseBuilder, List<InlinePresentationSpec> inlineSpecList) {
        Bitmap appIcon = getAppIcon(context.getApplicationContext(), autofillParams.packageName);
        // 添加数据
        for (int i = 0; i < autofillDataList.size(); i++) {
            LogUtils.logAutofill("addAutofillDataSet============================" + i);
            AutofillData data = autofillDataList.get(i);
            String packageName = context.getPackageName();

            // Every row gets a PendingIntent that opens SplashActivity, because the inline content
            // builder below must be given one.
            Intent intent = new Intent(context, SplashActivity.class);
            int flags;
            // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_CANCEL_CURRENT;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
            // Spec i is paired with dataset i; when there are fewer specs than datasets, the last
            // spec is used for the remaining ones.
            InlinePresentation inlinePresentation = createInlinePresentation(inlineSpecList.get(Math.min(i, inlineSpecList.size() - 1)), pendingIntent, data, appIcon);

            //创建一个 RemoteViews 对象，通过该对象来为 Dataset 设置显示效果
            RemoteViews presentationUserName = createRemoteViews(packageName, appIcon, data);
            RemoteViews presentationPwd = createRemoteViews(packageName, appIcon, data);

            //设置建议填充的数据
            Dataset.Builder datasetBuilder = new Dataset.Builder();
            // The same InlinePresentation is attached to both field values of this dataset, so the
            // same chip is offered for either field.
            if (autofillParams.usernameId != null) {
                datasetBuilder.setValue(autofillParams.usernameId, AutofillValue.forText(data.username),
                        presentationUserName, inlinePresentation);
            }
            if (autofillParams.passwordId != null) {
                datasetBuilder.setValue(autofillParams.passwordId, AutofillValue.forText(data.password),
                        presentationPwd, inlinePresentation);
            }
            //调用 Builder 去构建 Dataset 对象
            responseBuilder.addDataset(datasetBuilder.build());
        }
    }

    /**
     * 创建inline UI
     */
    @TargetApi(Build.VERSION_CODES.R)
    @NonNull
    public static InlinePresentation createInlinePresentation(InlinePresentationSpec inlinePresentationSpec, PendingIntent pendingIntent, AutofillData data, Bitmap appIcon) {
        // The chip shows displayName as its title and username as its subtitle.
        InlineSuggestionUi.Content.Builder contentBuilder = InlineSuggestionUi.newContentBuilder(pendingIntent)
                .setTitle(data.displayName)
                .setSubtitle(data.username);
        if (appIcon != null) {
            // BlendMode.DST keeps the destination pixels when a tint is applied, so the app icon
            // keeps its own colours whatever tint the IME sets.
            contentBuilder.setStartIcon(Icon.createWithBitmap(appIcon).setTintBlendMode(BlendMode.DST));
        }
        Slice slice = contentBuilder
                .build()
                .getSlice();
        // The false argument marks the presentation as not pinned.
        return new InlinePresentation(slice, inlinePresentationSpec, false);
    }

    /**
     * 创建下拉UI
     */
    static RemoteViews createRemoteViews(String packageName, @Nullable Bitmap appIcon, @NonNull AutofillData data) {
        // The layout is built in the package passed in (the caller's own package here), so
        // item_autofill must contain the three ids set below.
        RemoteViews presentation = new RemoteViews(packageName, R.layout.item_autofill);
        // A null icon, which getAppIcon returns when the package lookup fails, falls back to the
        // bundled ic_autofill drawable.
        if (appIcon != null) {
            presentation.setImageViewBitmap(R.id.item_autofill_icon, appIcon);
        } else {
            presentation.setImageViewResource(R.id.item_autofill_icon, R.drawable.ic_autofill);
        }
        presentation.setTextViewText(R.id.item_autofill_username, data.username);
        presentation.setTextViewText(R.id.item_autofill_display, data.displayName);
        return presentation;
    }

    /**
     * 停用本应用提供的Autofill服务
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void disableAutofillServices(Context context) {
        final AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
        // A device with no autofill system service gives a null manager, and the call becomes a
        // no-op.
        if (autofillManager != null) {
            autofillManager.disableAutofillServices();
        }
    }

    /**
     * Returns the target app's icon as a bitmap scaled to a 40dp square, or null when the package
     * is not found; the two log lines compare the byte counts before and after scaling.
     */
    @Nullable
    public static Bitmap getAppIcon(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // loadIcon can return any kind of Drawable, so it is converted to a Bitmap before
            // scaling.
            Bitmap originBitmap = DrawableUtils.toBitmap(pm.getApplicationInfo(packageName, 0).loadIcon(pm));
            LogUtils.logWithTag("AutofillHelper#getAppIcon", "origin Bitmap byteCount -> " + originBitmap.getByteCount());
            int iconSize = DensityUtils.dp2px(context, 40.0F);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap, iconSize, iconSize, true);
            LogUtils.logWithTag("AutofillHelper#getAppIcon", "scale Bitmap byteCount -> " + scaledBitmap.getByteCount());
            return scaledBitmap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the label from the package's ApplicationInfo first; if that throws or yields an
     * empty label, it scans all installed packages for a matching name, and it returns null when
     * neither finds one.
     */
    public static String getAppLabel(@NonNull Context context, @NonNull String packageName) {
        PackageManager pm = context.getPackageManager();
        String label = null;
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(label)) {
            // The scan keeps the last match, and because installed package names are unique it
            // finds at most one.
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                if (packageInfo.packageName.equals(packageName)) {
                    label = packageInfo.applicationInfo.loadLabel(pm).toString();
                }
            }
        }
        return label;
    }

    /**
     * 创建系统Autofill选项设置的Intent
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Intent createAutofillSettingsIntent(Context context) {
        // This action asks the user to choose this app as the autofill service; the package: data
        // URI names the app whose service is being proposed.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    /**
     * 根据 autofillId 查询 AssistStructure AutofillValue
     */
    @TargetApi(Build.VERSION_CODES.O)
    @Nullable
    public static String findAutofillValue(@NonNull AssistStructure structure, @NonNull AutofillId autofillId) {
        // Runs a depth-first search of each window in turn and returns at the first node whose
        // AutofillId matches, so later windows are not searched; a match without an AutofillValue
        // gives null, and so does finding no match.
        int windowNodeCount = structure.getWindowNodeCount();
        for (int i = 0; i < windowNodeCount; i++) {
            AssistStructure.ViewNode viewNode = structure.getWindowNodeAt(i).getRootViewNode();
            Stack<AssistStructure.ViewNode> viewNodeStack = new Stack<>();
            viewNodeStack.push(viewNode);
            while (!viewNodeStack.isEmpty()) {
                AssistStructure.ViewNode node = viewNodeStack.pop();
                if (node.getAutofillId() != null && node.getAutofillId().equals(autofillId)) {
                    if (node.getAutofillValue() != null) {
                        return node.getAutofillValue().getTextValue().toString();
                    } else {
                        return null;
                    }
                }
                if (node.getChildCount() >= 1) {
                    // Children are pushed last to first so that child 0 is popped first, which
                    // keeps the walk in pre-order.
                    for (int c = node.getChildCount() - 1; c >= 0; c--) {
                        viewNodeStack.push(node.getChildAt(c));
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取 Inline Presentation Spec
     */
    @Nullable
    public static List<InlinePresentationSpec> getInlinePresentationSpecs(@NonNull FillRequest request) {
        // Inline suggestions need Android R; below it, and when the request has no
        // InlineSuggestionsRequest, null is returned, which addDatasets treats as no inline
        // support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }
        InlineSuggestionsRequest inlineRequest = request.getInlineSuggestionsRequest();
        if (inlineRequest != null) {
            return inlineRequest.getInlinePresentationSpecs();
        } else {
            return null;
        }
    }

    /**
     * 判断当前设备是否支持Autofill
     */
    public static boolean isAutofillSupported(Context context) {
        // Below Android O there is no AutofillManager to ask, so false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
            if (autofillManager != null) {
                return autofillManager.isAutofillSupported();
            }
        }
        return false;
    }

    /**
     * 过滤掉本应用
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean shouldAutofill(@NonNull List<FillContext> fillContexts) {
        // The user setting in AppKVs is checked first, so turning it off refuses every request
        // before any structure is read.
        if(!AppKVs.getInstance().isAutofillEnabled()){
            return false;
        }
        // Only the last FillContext, which holds the current request's structure, is inspected;
        // fillContexts must be non-empty.
        final AssistStructure assistStructure = fillContexts.get(fillContexts.size() - 1).getStructure();
        if (assistStructure.getActivityComponent() == null) {
            return false;
        }
        // toShortString gives the {package/class} form, and any component containing the
        // hard-coded package string, which is the namespace of this app's own classes, is refused.
        final String componentName = assistStructure.getActivityComponent().toShortString();
        return !componentName.contains("com.cn.telbetec.denglu");
    }

    /**
     * Reports whether the currently selected autofill service belongs to this app; a missing
     * AutofillManager gives false.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static boolean hasEnabledAutofillServices(Context context) {
        final AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
        if (autofillManager != null) {
            LogUtils.logWithTag("SettingsFragment", "autofillManager != null");
            return autofillManager.hasEnabledAutofillServices();
        }
        return false;
    }

    /**
     * Matches when any declared autofill hint, once lowercased, contains any given word as a
     * substring; for example "emailAddress" becomes "emailaddress", which contains "email".
     * Because only the view's hints are lowercased, only lowercase entries in hints can match.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static boolean matchAutofillHints(@NonNull AssistStructure.ViewNode viewNode, String... hints) {
        String[] viewAutofillHints = viewNode.getAutofillHints();
        if (viewAutofillHints != null && viewAutofillHints.length > 0) {
            for (String hint : hints) {
                LogUtils.logAutofill("autofillHint->" + hint);
                for (String viewAutofillHint : viewAutofillHints) {
                    if (viewAutofillHint.toLowerCase().contains(hint)) {
                        return true;
                    }
                }
            }
        } else {
            LogUtils.logAutofill("autofillHint->empty");
        }
        return false;
    }

    /**
     * Compares the view's visible hint text against each word by case-sensitive substring, so
     * "Enter password" matches "password" but "Password" alone does not; an empty or null hint
     * never matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean matchHint(@NonNull AssistStructure.ViewNode viewNode, String... hints) {
        CharSequence viewHint = viewNode.getHint();
        if (TextUtils.isEmpty(viewHint)) {
            LogUtils.logAutofill("viewHint -> empty");
            return false;
        }
        LogUtils.logAutofill("viewHint->" + viewHint);
        for (String hint : hints) {
            if (viewHint.toString().contains(hint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These substrings are tried against both the hint text and the autofill hints, and any single
     * hit counts; the English entries are lowercase so they can match the lowercased autofill
     * hints.
     */
    private static final String[] userNameHints = {"用户名", "邮箱", "手机号", "电子邮件", "username", "phone", "email", "账号", "账户"};
    private static final String[] passwordHints = {"密码", "password"};

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean matchPasswordNode(AssistStructure.ViewNode viewNode) {
        LogUtils.logAutofill("matchPasswordNode");
        // A field counts as a password if its hint text, an autofill hint or its input type says
        // so. TYPE_MASK_VARIATION strips the class bits, so
        // TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD (0x1|0x80 = 0x81) masks to 0x80 and
        // matches.
        return matchHint(viewNode, passwordHints)
                || matchAutofillHints(viewNode, passwordHints)
                || (viewNode.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean matchUserNameNode(AssistStructure.ViewNode viewNode) {
        LogUtils.logAutofill("matchUserNameNode");
        // Only the hint text and autofill hints are checked here, and parseViewNode tests for a
        // password first, so a field that matches both is treated as a password.
        return matchHint(viewNode, userNameHints)
                || matchAutofillHints(viewNode, userNameHints);
    }

    /**
     * 解析 AssistStructure
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void parseStructure(@NonNull AssistStructure structure, @NonNull AutofillParams autofillParams) {
        // Windows are parsed in order, each adding its findings to autofillParams; once it reports
        // complete the remaining windows are skipped, and the collected trace is logged once at
        // the end.
        int nodeCount = structure.getWindowNodeCount();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(">>>>>>>>>>>>>>>>>\n");
        stringBuilder.append("======Start AssistStructure parse :").append(" windowNodeCount == ").append(nodeCount).append("\n");
        for (int i = 0; i < nodeCount; i++) {
            if (autofillParams.isComplete()) {
                break;
            }
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(i);
            stringBuilder.append("------Start WindowNode(").append(i).append(") parse\n");
            parseViewNode(windowNode.getRootViewNode(), autofillParams, stringBuilder);
            stringBuilder.append("------End   WindowNode(").append(i).append(") parse\n");
        }
        stringBuilder.append("======End   AssistStructure parse\n");
        LogUtils.logAutofill(stringBuilder.toString());
    }

    /**
     * Walks one window in pre-order depth-first and classifies every text-type node as password,
     * username or unknown, in that order of tests. The latest unknown text field is remembered, so
     * a password field found with no username yet takes that preceding field as the username, as
     * with an unlabeled input followed by a password input.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void parseViewNode(@NonNull AssistStructure.ViewNode viewNode, @NonNull AutofillParams autofillParams, StringBuilder stringBuilder) {
        Stack<AssistStructure.ViewNode> viewNodeStack = new Stack<>();
        viewNodeStack.push(viewNode);
        AutofillId maybeUsingAutofillId = null;
        while (!viewNodeStack.isEmpty()) {
            // Checked before each pop, so the walk ends as soon as autofillParams reports
            // complete.
            if (autofillParams.isComplete()) {
                return;
            }
            AssistStructure.ViewNode node = viewNodeStack.pop();

            // Continue Parse
            if (node.getAutofillType() == View.AUTOFILL_TYPE_TEXT) {
                // Counts every text-type node visited, including unmatched ones; the count is
                // never reset here, so it adds up across windows.
                autofillParams.textFieldCount++;
                String className = node.getClassName();
                stringBuilder.append("!!! Find a Text Field ->").append("nodeClassName -> ").append(className).append("\n");
                if (matchPasswordNode(node)) {
                    // A later password field overwrites an earlier one; its current text is saved
                    // as well, or null when the node has no text.
                    autofillParams.passwordId = node.getAutofillId();
                    autofillParams.password = node.getText() == null ? null : node.getText().toString();
                    stringBuilder.append(" It's a Password Field !!!\n");
                    // The remembered guess is used only when no username id exists yet, so it
                    // never replaces a username field that was matched by its hints.
                    if (autofillParams.usernameId == null) {
                        if (maybeUsingAutofillId != null) {
                            stringBuilder.append(" Set a Maybe UserName Field !!!\n");
                            autofillParams.usernameId = maybeUsingAutofillId;
                        }
                    }
                } else if (matchUserNameNode(node)) {
                    autofillParams.usernameId = node.getAutofillId();
                    autofillParams.username = node.getText() == null ? null : node.getText().toString();
                    stringBuilder.append(" It's a UserName Field !!!\n");
                } else {
                    // Only the most recent unknown field is kept, so the one nearest before the
                    // password field in traversal order wins; this variable is local to one
                    // window.
                    maybeUsingAutofillId = node.getAutofillId();
                    stringBuilder.append(" It's a Unknown Field !!!\n");
                }
            }

            if (node.getChildCount() >= 1) {
                for (int c = node.getChildCount() - 1; c >= 0; c--) {
                    viewNodeStack.push(node.getChildAt(c));
                }
            }
        }
    }
}
