/*
 * Builds the demo screen in code and starts car navigation to typed or stored points. onCreate
 * reads the API key from manifest metadata; a blank or placeholder key shows only setup
 * instructions and stops. Otherwise it builds language and theme controls, a coordinate card, the
 * location widget and tracking buttons, each wired to an ActionTask or DispatchTask by an integer
 * code. startNavigation fills DeliveryNaviParams from DeliveryApp state, derives a night-mode
 * value from the host theme and launches DeliveryNavigationActivity. Location work goes through
 * requestLocationThen, which parks the action until the permission result arrives.
 */
package cn.zalleno.deliveryexample;

import app.runtime.DispatchTask;

import theme.ThemeUtils;

import ui.ActionTask;
import ui.LocationResultListener;
import ui.ClickAction;
import ui.LanguageSelectedListener;
import ui.ResultResetWatcher;
import ui.SelectionListener;

import model.NaviParamsBuilder;
import sdk.ErrorReceiver;
import sdk.LocationWidget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zalleno.mapsdk.delivery.DeliveryNaviParams;
import cn.zalleno.mapsdk.delivery.DeliveryNavigationActivity;
import cn.zalleno.mapsdk.delivery.DeliveryPoint;
import cn.zalleno.mapsdk.delivery.DeliveryVehicleType;
import cn.zalleno.mapsdk.internal.SdkState;

import e.B_2;
import e.i_2;
import e.o_2;

import common.ManifestMetadata;

import java.util.Arrays;

/**
 * 示例主界面：选择坐标并开始汽车导航。
 */
public final class MainActivity extends i_2 {
    /**
     * Application object holding the SDK, language and navigation revision; assigned from
     * getApplication() in onCreate.
     */
    public DeliveryApp app;
    public EditText latitudeInput;
    public EditText longitudeInput;
    public Spinner coordinateSpinner;
    public LocationWidget navigationView;
    public TextView statusText;
    /**
     * Fixed once in onCreate and read by every view builder, so all views use the colours of the
     * mode the activity was created in.
     */
    public boolean darkMode;
    /**
     * Set only when fine location is missing; cleared by onRequestPermissionsResult and onDestroy.
     */
    public Runnable pendingPermissionAction;

    /**
     * Spinner position 0; getInputPoint treats DEFAULT_INDEX + 1, the second coordinate entry
     * (GCJ-02), as the only non-WGS84 choice.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * 初始化界面，不在这里申请定位权限；用户主动触发定位时再处理权限结果。
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the manifest to name DeliveryApp as the application class; any other
        // class throws ClassCastException here.
        app = (DeliveryApp) getApplication();
        // Only the night bits of uiMode count, and only UI_MODE_NIGHT_YES means dark; an undefined
        // night mode is treated as light.
        darkMode = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        getWindow().setStatusBarColor(darkMode ? 0xff132637 : 0xff1268e5);
        getWindow().setNavigationBarColor(darkMode ? 0xff132637 : 0xfff5f6ef);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(darkMode ? 0xff132637 : 0xfff5f6ef);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(20), dpToPx(22), dpToPx(20), dpToPx(24));
        scrollView.addView(root);
        setContentView(scrollView);
        // Missing metadata falls back to an empty string, which the loop below treats as blank.
        String apiKey = ManifestMetadata.getString(this, "cn.zalleno.maps.API_KEY", "");
        // Key 为空白或仍是占位值时只显示申请说明。
        boolean blankKey = true;
        // Walks by code point, stepping two chars for a supplementary character, and stops at the
        // first non-whitespace one; for example "  k" clears blankKey at index 2.
        for (int i = 0; i < apiKey.length(); ) {
            int codePoint = apiKey.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                blankKey = false;
                break;
            }
            i += Character.charCount(codePoint);
        }
        // This early return leaves coordinateSpinner, the inputs, navigationView and statusText
        // null, which is why onDestroy checks navigationView before releasing it.
        if (blankKey || apiKey.startsWith("YOUR_")) {
            root.addView(createTextView("需要单独申请 Key", 24, true));
            TextView keyHint = createTextView("本示例不含演示 Key。请单独申请 Android Key，登记本包包名和实际签名 SHA1；复制 sdk.properties.example 为 sdk.properties，填写 androidKey 后重新构建。数据集按授权配置，默认 shan。",
                    16, false);
            keyHint.setTextIsSelectable(true);
            root.addView(keyHint);
            return;
        }

        root.addView(createTextView("Orbis配送 · SDK 接入示例", 13, false));
        TextView title = createTextView("每一单，都有方向", 28, true);
        title.setPadding(0, dpToPx(8), 0, dpToPx(6));
        root.addView(title);
        root.addView(createTextView("平台提供订单与目的地，直接调用定位和导航组件。", 14, false));

        Spinner languageSpinner = new Spinner(this);
        // Index-aligned with the adapter labels below and handed to LanguageSelectedListener, so
        // both arrays must keep the same order.
        final String[] languages = new String[] { "zh-CN", "en-US", "my-MM" };
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, new String[] {
                "导航：中文", "Navigation: English", "လမ်းညွှန်: မြန်မာ"
        });
        languageSpinner.setAdapter(languageAdapter);
        // app.language lives on the Application, so the selection survives recreating this
        // activity; a value not in the list gives indexOf -1.
        languageSpinner.setSelection(Arrays.asList(languages).indexOf(app.language));
        languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this, languages));
        root.addView(languageSpinner);
        // Each ActionTask gets this activity and an integer code; that code is the only thing
        // distinguishing the button handlers built here.
        addButton(root, "宿主主题：系统 / 浅色 / 深色", new ActionTask(this, 8), false);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dpToPx(18), dpToPx(16), dpToPx(18), dpToPx(16));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(darkMode ? 0xff203445 : 0xffffffff);
        cardBackground.setCornerRadius(dpToPx(18));
        card.setBackground(cardBackground);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(0, dpToPx(22), 0, dpToPx(18));
        root.addView(card, cardParams);

        card.addView(createTextView("收货入口", 18, true));
        card.addView(createTextView("选择平台保存的坐标系，导航和测距使用 WGS84",
                12, false));
        // Its selected position decides in getInputPoint whether the typed numbers are read as
        // WGS84 or GCJ-02.
        coordinateSpinner = new Spinner(this);
        coordinateSpinner.setContentDescription("输入坐标系");
        ArrayAdapter<String> coordinateAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new String[] {
                "WGS84 · GPS / Orbis", "GCJ-02 · 高德"
        });
        coordinateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        coordinateSpinner.setAdapter(coordinateAdapter);
        card.addView(coordinateSpinner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48)));
        // The prefilled values match the default destination held in DeliveryApp.
        latitudeInput = addInputField(card, "纬度", "21.678");
        longitudeInput = addInputField(card, "经度", "100.024");
        addButton(card, "开始汽车导航", new ActionTask(this, 9), true);
        addButton(card, "把输入坐标保存为取货入口", new ActionTask(this, 10), false);
        addButton(card, "把输入坐标保存为送货入口", new ActionTask(this, 11), false);
        addButton(card, "导航去取货", new ActionTask(this, 12), false);
        addButton(card, "导航去送货", new ActionTask(this, 13), false);

        TextView result = createTextView("转换结果统一为 WGS84", 12, false);
        result.setTextIsSelectable(true);
        card.addView(result);
        // One watcher serves both inputs, and the spinner listener gets the same result view, so
        // edits and coordinate-system changes all act on one text view.
        ResultResetWatcher watcher = new ResultResetWatcher(result);
        latitudeInput.addTextChangedListener(watcher);
        longitudeInput.addTextChangedListener(watcher);
        coordinateSpinner.setOnItemSelectedListener(new SelectionListener(DEFAULT_INDEX, result));

        // DispatchTask gets code 1 and the result view that the watcher and spinner listener also
        // use.
        addButton(card, "查看转换后的坐标",
                new DispatchTask(this, 1, result), false);
        card.addView(createTextView("本批支持汽车导航；定位和测距适用于各车型。", 12, false));

        navigationView = new LocationWidget(this);
        navigationView.setLanguage(app.language);
        navigationView.attachSdk(app.sdk, null);
        root.addView(navigationView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // DEFAULT_INDEX + 1 evaluates to code 1 for the widget's location action.
        navigationView.setLocationAction(new ActionTask(this, DEFAULT_INDEX + 1));
        navigationView.setResultListener(new LocationResultListener(this));

        addButton(root, "送达前测量距离", new ActionTask(this, 0), false);

        addButton(root, "开始配送定位", new ActionTask(this, 5), false);
        addButton(root, "查看配送位置", new ActionTask(this, 6), false);
        addButton(root, "结束配送定位", new ActionTask(this, 7), false);

        statusText = createTextView("示例位置仅保存在手机内存；请接入平台自己的上传队列。",
                13, false);
        statusText.setPadding(dpToPx(4), dpToPx(14), dpToPx(4), 0);
        root.addView(statusText);
    }

    /**
     * 按平台提供的目的地开始汽车导航。
     */
    public final void startNavigation(DeliveryPoint destination, String orderKey, String title) {
        // Only the "direct" key updates the revision, and only when latitude or longitude differs
        // from the stored point; starting twice to 21.678, 100.024 keeps sequence, while switching
        // to 21.679 stores the new point and adds one.
        if ("direct".equals(orderKey)) {
            DeliveryApp appInstance = app;
            DeliveryPoint lastDirectPoint = appInstance.lastDirectPoint;
            if (lastDirectPoint == null || lastDirectPoint.latitude != destination.latitude
                    || lastDirectPoint.longitude != destination.longitude) {
                appInstance.lastDirectPoint = destination;
                appInstance.sequence++;
            }
        }
        NaviParamsBuilder builder = DeliveryNaviParams.builder();
        // With orderId "demo-order" and key "direct" the task id is "demo-order-direct".
        builder.taskId = app.orderId + "-" + orderKey;
        builder.revision = app.sequence;
        builder.destination = destination;
        builder.destinationName = title;
        builder.vehicleType = DeliveryVehicleType.CAR;
        // Voice and interface language both take app.language.
        builder.voiceLanguage = builder.language = app.language;
        builder.simulate = false;
        DeliveryNaviParams params = new DeliveryNaviParams(builder, 0);
        // Handed later to ErrorReceiver together with a Handler bound to the main looper.
        LocationResultListener errorListener = new LocationResultListener(this);
        // Runs before the intent is built, so an exception here launches nothing.
        SdkState.checkInitialized();
        if (params.vehicleType != DeliveryVehicleType.CAR) {
            throw new IllegalArgumentException(
                "UNSUPPORTED_VEHICLE: 当前数据服务尚未开放该车型导航：" + params.vehicleType);
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, if the navigation activity is already in the task, the
        // activities above it are closed instead of stacking a second copy.
        Intent navigationIntent = new Intent(this,
            DeliveryNavigationActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("cn.zalleno.delivery.PARAMS", params);
        // Dark check on this activity's own context; also the fallback value for hostDark.
        boolean systemDark = ThemeUtils.isDark(this);
        Activity owner = null;
        // Unwraps ContextWrapper layers until an Activity is found, stopping if a wrapper returns
        // itself as base; since this activity is an Activity, the first pass sets owner.
        for (Context c = this; owner == null && c instanceof ContextWrapper; ) {
            if (c instanceof Activity) {
                owner = (Activity) c;
            } else {
                Context b = ((ContextWrapper) c).getBaseContext();
                if (b == c) break;
                c = b;
            }
        }
        boolean hostDark = systemDark;
        // A NameNotFoundException is swallowed, leaving hostDark equal to systemDark.
        try {
            // With no owner the application theme is used, otherwise the owner's declared theme; a
            // result of 0 leaves hostDark as systemDark.
            int theme = owner == null ? getApplicationInfo().theme
                : getPackageManager().getActivityInfo(owner.getComponentName(), 0).getThemeResource();
            if (theme != 0) {
                // Copies the configuration with night bits forced to YES and asks ThemeUtils
                // whether the host theme is dark in that context.
                Configuration c = new Configuration(getResources().getConfiguration());
                c.uiMode = (c.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                    | Configuration.UI_MODE_NIGHT_YES;
                hostDark = ThemeUtils.isDark(
                    new ContextThemeWrapper(createConfigurationContext(c), theme));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // 宿主主题支持深色时，计算要传给导航页的夜间模式。
        int mode = 1;
        // Labelled so the unset case can exit early with -100; when hostDark is false the block is
        // skipped and mode stays 1.
        hostMode:
        if (hostDark) {
            // Owners that are not an i_2 give -100, which the next lines treat as unset.
            int local = owner instanceof i_2
                ? ((B_2) ((i_2) owner).r()).S
                : -100;
            boolean localUnset = local == -100;
            // An unset value falls back to o_2.b; if that is 1 or 2, mode becomes -100 and the
            // block ends.
            if (local == -100) {
                local = o_2.b;
                if (local == 1 || local == 2) {
                    mode = -100;
                    break hostMode;
                }
            }
            // A value of 1 or 2 is passed through unchanged; for example 2 gives mode 2.
            if (local == 1 || local == 2) {
                mode = local;
            } else {
                // If systemDark differs from the loaded night bit, mode becomes 2 when systemDark
                // is true and stays 1 otherwise; if they agree mode is -1, or -100 when the
                // fallback value was -100 or -1.
                boolean loaded = (getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
                if (systemDark != loaded) {
                    if (systemDark) {
                        mode = 2;
                    }
                } else {
                    mode = -1;
                    if (localUnset && (local == -100 || local == -1)) {
                        mode = -100;
                    }
                }
            }
        }
        // The intent carries the derived mode and an ErrorReceiver wrapping errorListener.
        startActivity(navigationIntent.putExtra("cn.zalleno.delivery.HOST_MODE", mode)
            .putExtra("cn.zalleno.delivery.ERROR_RECEIVER",
                new ErrorReceiver(new Handler(Looper.getMainLooper()), errorListener)));
    }

    /**
     * Every button gets a full-width 48dp row with the same margins; primary only changes colours,
     * and clicks reach the action through ClickAction.
     */
    public final void addButton(LinearLayout root, String text, final Runnable action,
            boolean primary) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(15);
        button.setTextColor(!primary && !darkMode ? 0xff244b3b : 0xffffffff);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(primary ? 0xff1268e5 : darkMode ? 0xff29465b : 0xffe7eee3);
        bg.setCornerRadius(dpToPx(12));
        button.setBackground(bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48));
        params.setMargins(0, dpToPx(10), 0, dpToPx(6));
        root.addView(button, params);
        button.setOnClickListener(new ClickAction(this, DEFAULT_INDEX, action));
    }

    /**
     * 按所选坐标系读取输入的坐标。
     */
    public final DeliveryPoint getInputPoint() {
        // Empty or non-numeric text throws NumberFormatException, which propagates to the caller.
        double latitude = Double.parseDouble(latitudeInput.getText().toString());
        double longitude = Double.parseDouble(longitudeInput.getText().toString());
        // Only position 1 goes through fromGcj02; position 0 and any other value, such as -1 when
        // nothing is selected, give WGS84.
        return coordinateSpinner.getSelectedItemPosition() == DEFAULT_INDEX + 1
                ? DeliveryPoint.fromGcj02(latitude, longitude)
                : DeliveryPoint.wgs84(latitude, longitude);
    }

    public final int dpToPx(int value) {
        // For example 18 dp at density 2.625 is 47.25, rounded to 47 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final EditText addInputField(LinearLayout root, String hint, String value) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setContentDescription(hint);
        input.setText(value);
        input.setTextSize(16);
        input.setSingleLine(true);
        // Signed decimal input allows minus signs and points, so negative or fractional
        // coordinates can be typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(input, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(52)));
        return input;
    }

    public final TextView createTextView(String text, int textSize, boolean strong) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(darkMode
                ? (strong ? 0xfff2f6fa : 0xffc0d0df)
                : (strong ? 0xff244b3b : 0xff687a6c));
        if (strong) {
            view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return view;
    }

    /**
     * 用户触发定位时才申请权限，权限回调后继续执行。
     */
    public final void requestLocationThen(Runnable action) {
        // Only fine location is checked; when granted, the action runs at once on the calling
        // thread and nothing is stored.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            action.run();
            return;
        }
        // A second call before the result overwrites the earlier action, so only the latest one
        // can run.
        pendingPermissionAction = action;
        // Fine and coarse are requested together under code 1, which onRequestPermissionsResult
        // matches.
        requestPermissions(
                new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                1);
    }

    /**
     * 清掉待执行的位置任务并释放定位组件。
     */
    @Override
    public final void onDestroy() {
        // Cleared first so a result delivered after this finds no action to run.
        pendingPermissionAction = null;
        if (navigationView != null) {
            navigationView.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes return early and leave any pending action in place.
        if (requestCode != 1) {
            return;
        }
        // 无论授权还是拒绝，都清掉待执行任务。
        Runnable action = pendingPermissionAction;
        pendingPermissionAction = null;
        // Rechecks fine location instead of reading grantResults, so granting only coarse location
        // counts as refused; a null action, as after onDestroy, shows the same message.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || action == null) {
            statusText.setText("需要精确位置权限才能定位，请授权后重试。");
            return;
        }
        // A RuntimeException from the action is shown in statusText instead of propagating out of
        // the callback.
        try {
            action.run();
        } catch (RuntimeException e) {
            statusText.setText(e.getMessage());
        }
    }
}
