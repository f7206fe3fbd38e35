/*
 * Runs an app's floating overlay: a small icon window (TAG), a full-width panel (TAG2) and a short
 * toast (TAG3), all built with EasyFloat on the shared static mContext. init loads stored settings
 * JSON, and the panel's paste buttons put clipboard text into editText. getData then starts worker
 * threads that POST the text to search_url and ai_url with a token header and a key of
 * md5(timestamp + salt). Results come back to the views through the main-thread handler, via
 * showList and showAi. The static Loading flag keeps requests from overlapping; sendEvent, the end
 * of getAi and the clear button reset it, and outcomes reach the JS side through the stored
 * JSCallback.
 */
package com.solleto.ailtfx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.taobao.weex.bridge.JSCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements both adapter click interfaces: onItemClick gets taps on the style grid built from
 * alist, and onItemClick2 gets taps on the result list built from alist2. The static instance
 * field holds the single live object; getInstance creates it and close drops it.
 */
public class FloatKeyboard implements CustomAdapter.OnItemClickListener,  CustomAdapter2.OnItemClickListener{
    /**
     * Window tags passed to EasyFloat: TAG is the icon from show, TAG2 the panel from
     * showBigModel, and TAG3 the toast from toastX.
     */
    public static final String TAG = "ailtfx_float1";
    public static final String TAG2 = "ailtfx_float2";
    public static final String TAG3 = "ailtfx_float3";
    private Button swith,loginB,pasteB;
    /**
     * Position in alist of the selected reply style; getAi reads title, style_id and custom_id
     * from that entry, and close resets it to 0.
     */
    public static int index=0;
    /**
     * Filled by init from the stored JSON; an empty or null Token makes resetView show the login
     * section and makes readPaste call toLogin instead of reading.
     */
    private String Token="",ai_url="",search_url="",salt="";
    /**
     * Sent as a form field with both the search and the AI request; stays 1 when the stored JSON
     * has no gender key.
     */
    private int gender=1;
    /**
     * enableAi decides whether getData starts the AI request and whether resetView shows the style
     * grid; both flags stay true when their keys are absent.
     */
    private Boolean enableAi=true,useFloatKeyboard=true;
    private LinearLayout loginL,gridL,aiL,aiGetB,changeBar,editL,editL2;
    private TextView aiT,editText;
    private RecyclerView recyclerView,recyclerView2;
    public CustomAdapter adapter;
    private CustomAdapter2 adapter2;

    private NestedScrollView scrollView;
    /**
     * alist holds the style entries loaded by init; alist2 holds the current search results, is
     * null until a search, paste or clear sets it, and is replaced as a whole rather than edited.
     */
    private JSONArray alist, alist2;
    /**
     * Static so the static helpers and PopupPermissionRunnable can use it; getInstance sets it
     * only when it creates the instance, and updateContent replaces it later.
     */
    public static Context mContext;

    /**
     * True while a clipboard read or AI request is in flight; onItemClick, getData and readPaste
     * start nothing while it is set, and showAi ignores text once it is cleared.
     */
    public static boolean Loading = false;

    private static FloatKeyboard instance = null;
    /**
     * JS callback used by sendEvent; getInstance keeps the previous one when passed null.
     */
    private static JSCallback Callback;
    /**
     * When true, the icon tap skips the screen-sharing protection dialog; set from the stored JSON
     * or by the dialog's neutral button.
     */
    private static boolean isCloseScreenPrivacy;

    public Context getContent(){
        if(mContext !=null){
            return mContext;
        }else{
            
            return null;
        }
    }


    private FloatKeyboard() {
    }
    /**
     * Only the first call stores the context, so later calls with another context leave mContext
     * as it was unless updateContent is used.
     */
    public static FloatKeyboard getInstance(Context context, JSCallback callback) {
        if (instance == null) {
            instance = new FloatKeyboard();
            mContext = context;

        }
        if (callback!=null){
            Callback = callback;
        }
        return instance;
    }
    public void updateContent(Context context){
        mContext = context;
    }

    /**
     * Must run before show or showBigModel, since the views and both requests read the URLs, Token
     * and alist set here. Keys other than token, ai_url, search_url and styles are optional and
     * keep their defaults when missing.
     */
    public void init(){
        SharedPreferences preferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String data = preferences.getString("value", null);

        JSONObject obj = JSONObject.parseObject(data);
        Token        = obj.getString("token");
        ai_url       = obj.getString("ai_url");
        search_url   = obj.getString("search_url");
        alist        = obj.getJSONArray("styles");
        if(obj.containsKey("enableAi")){
            enableAi = obj.getBoolean("enableAi");
        }
        if(obj.containsKey("useFloatKeyboard")){
            useFloatKeyboard = obj.getBoolean("useFloatKeyboard");
        }
        if(obj.containsKey("salt")){
            this.salt = obj.getString("salt");
        }
        if(obj.containsKey("gender")){
            this.gender = obj.getInteger("gender");
        }
        // A close_screen_privacy value that can't be read as a boolean leaves the flag false
        // instead of failing init.
        try{
            if(obj.containsKey("close_screen_privacy")){
                isCloseScreenPrivacy  = obj.getBoolean("close_screen_privacy");
            }
        }catch (Exception e){
            isCloseScreenPrivacy = false;
        }
    }

    /**
     * Binds the panel layout and wires its buttons; showBigModel calls it each time the layout is
     * inflated, so both adapters are rebuilt from the current alist and alist2 every time.
     */
    private void initView(View view){

        swith    = view.findViewById(R.id.swith);
        editL    = view.findViewById(R.id.editL);
        editL2   = view.findViewById(R.id.editL2);
        loginL   = view.findViewById(R.id.loginL);
        gridL    = view.findViewById(R.id.gridL);
        aiL      = view.findViewById(R.id.aiL);
        loginB   = view.findViewById(R.id.loginB);
        recyclerView = view.findViewById(R.id. recycler_view);
        recyclerView2 = view.findViewById(R.id.listView);recyclerView2.setVisibility(View.VISIBLE);
        scrollView = view.findViewById(R.id.scrollView);
        clearButton = view.findViewById(R.id.clearButton);
        aiT      = view.findViewById(R.id.aiT);
        aiL.setVisibility(View.GONE);
        aiT.setText("");
        aiGetB   = view.findViewById(R.id.aiGetB);
        editText = view.findViewById(R.id.editText);
        pasteB   = view.findViewById(R.id.pasteB);

        initGridView();
        initListView();


        // getAi appends purchase prompts containing these keywords to the reply, so tapping such a
        // reply sends the matching event to JS and passes the same action to
        // ClipBoardUtil.backApp.
        aiT.setOnClickListener(v -> {
            CharSequence cText = aiT.getText();
            if (cText != null){
                if(cText.toString().indexOf("充值")>0){
                    sendEvent("recharge", 0, "充值导师次数包");
                    ClipBoardUtil.backApp(mContext,"recharge", 0,"充值导师次数包");

                }else if(cText.toString().indexOf("开通VIP")>0){
                    sendEvent("openvip", 0, "充值导师次数包");
                    ClipBoardUtil.backApp(mContext, "openvip", 0, "充值导师次数包");
                } else if(cText.toString().indexOf("升级VIP")>0){
                    sendEvent("openvip", 0, "充值导师次数包");
                    ClipBoardUtil.backApp(mContext, "openvip", 0, "充值导师次数包");

                }
            }
        });


        loginB.setOnClickListener(v -> {
            toLogin();
        });
        // Switches from the panel back to the small icon: TAG2 is hidden and TAG shown.
        swith.setOnClickListener(v -> {
            EasyFloat.update2(TAG2);
            EasyFloat.hide(TAG2);
            EasyFloat.show(TAG);
        });
        // Type 1 starts a fresh search by emptying alist2 first; editL uses type 2, which also
        // swaps editL for editL2.
        pasteB.setOnClickListener(v -> {
            readPaste(1);
        });
        editL.setOnClickListener(v -> {
            readPaste(2);
        });

        // Clearing Loading also stops a running getAi, whose read loop checks the flag after every
        // character and returns.
        clearButton.setOnClickListener(v -> {

            if(Loading){
                Loading = false;
                adapter.notifyDataSetChanged();
            }
            // Drops showAi updates already posted, so they can't bring the old reply back.
            handler.removeCallbacksAndMessages(aiT);
            editText.setText("");
            editL2.setVisibility(View.GONE);
            editL.setVisibility(View.VISIBLE);
            aiL.setVisibility(View.GONE);
            aiT.setText("");
            // An empty alist2 makes the next getData run getList again.
            alist2  = new JSONArray();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EasyFloat.update2(TAG2);
                }
            },30);
            // resetView also zeroes lineCount, so the next reply sizes the scroll area from
            // scratch.
            resetView();
        });
        aiGetB.setOnClickListener(v -> {
            copyText(aiT.getText().toString());
        });

    }


    /**
     * Creates the full-width panel window with edit-text support; its layout is set up by
     * initView. Each call builds a new window under TAG2.
     */
    public void showBigModel(){
        EasyFloat.with(mContext)
                .setAnimator(new DefaultAnimator())
                .setShowPattern(ShowPattern.ALL_TIME)
                .hasEditText(true)
                .setTag(TAG2)
                .setMatchParent(true,false)
                .setSidePattern(SidePattern.DEFAULT)
                .setLayoutChangedGravity(Gravity.END)
                .setLayout(R.layout.layout, view -> {
                    initView(view);
                }).show();

    }

    /**
     * Returns the default display height in pixels, or 500 without a WindowManager; toastX places
     * its toast at half that minus 100, e.g. 2400 px gives y = 1100.
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.heightPixels;
        }else{
            return 500;
        }
    }



    public void show(){
        getScreenHeight();
        // Creates the small icon window docked at the right edge, 360 px down; its callbacks only
        // log, and a tap on the icon starts the screen-capture permission flow.
        EasyFloat.with(mContext)
                .setTag(TAG)
                .setAnimator(new DefaultAnimator())
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_SIDE)
                .hasEditText(true)
                .registerCallbacks(new OnFloatCallbacks() {
                    /**
                     * 创建浮窗时回调，注意与show回调的区别。
                     *
                     * @param b         是否创建成功
                     * @param msg       创建失败时携带的错误信息
                     * @param view      浮窗view
                     */
                    @Override
                    public void createdResult(boolean b, String msg, View view) {
                        Log.e("registerCallbacks","createdResult");
                    }

                    /**
                     * 浮窗被关闭时回调。
                     */
                    @Override
                    public void dismiss() {
                        Log.e("registerCallbacks","dismiss");
                    }
                    /**
                     * 当前浮窗被隐藏时回调，通过EasyFloat.hide或设置了flag时可能会触发。
                     */
                    @Override
                    public void hide(View view) {
                        Log.e("registerCallbacks","hide");
                    }
                    /**
                     * 当前浮窗被显示时回调，通过EasyFloat.show或设置了flag时可能会触发。
                     */
                    @Override
                    public void show(View view) {
                        Log.e("registerCallbacks","show");
                    }
                    /**
                     * 触摸事件，参数携带当前触摸事件信息。
                     */
                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        Log.e("registerCallbacks","touchEvent");
                    }
                    @Override
                    public void drag(View view, MotionEvent motionEvent) {
                        Log.e("registerCallbacks","motionEvent");
                    }
                    @Override
                    public void dragEnd(View view) {
                        Log.e("registerCallbacks","dragEnd");
                    }

                }).setLayout(R.layout.float_custom, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        view.findViewById(R.id.float_icon).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // 如果没有开启通知权限，需要先开启
                                if (!NotificationUtils.isNotifyEnabled(mContext)) {
                                    NotificationUtils.createNotification(mContext,"开始截屏");
                                }

                                // For two manufacturers a dialog about the screen-sharing
                                // protection setting comes first, unless isCloseScreenPrivacy is
                                // set; while that setting is detected, the early return keeps
                                // capture from starting.
                                String manufacturer = Build.MANUFACTURER;
                                if ("xiaomi".equalsIgnoreCase(manufacturer) || "redmi".equalsIgnoreCase(manufacturer)) {//小米
                                    //弹窗提示打开权限设置
                                    ClipBoardUtil.isMiuiPopupAllowed(mContext);
                                    String appName = ClipBoardUtil.getAppName(mContext);

                                    boolean hasScreenPrivacy = ClipBoardUtil.hasScreenPrivacy(mContext);
                                    if (!isCloseScreenPrivacy) {
                                        if(hasScreenPrivacy){
                                            android.app.AlertDialog privacyDialog = new android.app.AlertDialog.Builder(mContext)
                                                    .setTitle("AI截屏分析权限说明")
                                                    .setMessage("由于系统安全限制，微信聊天截图模糊或黑屏，导致AI无法识别，需要您【关闭】【屏幕共享防护】功能。如您对该权限忌讳，可手动截图，返【" + appName + "】App，点击【我的】页面，开启自动检测最新截图功能，自动获取最新截图进行AI识图")
                                                    .setPositiveButton("去关闭屏幕共享防护", (dialog, which) -> {
                                                        ClipBoardUtil.openMiPrivacySafe(mContext);
                                                    })
                                                    .setNeutralButton("我已关闭", (dialog, which) -> {
                                                        // Setting the flag and re-clicking the icon 100 ms
                                                        // later sends the second pass past this dialog and
                                                        // on to capture.
                                                        isCloseScreenPrivacy = true;
                                                        handler.postDelayed(new Runnable() {
                                                        @Override
                                                            public void run() {
                                                                    view.findViewById(R.id.float_icon).callOnClick();
                                                                }
                                                            },100);

                                                    }).setNegativeButton("取消", null).create();

                                            // The overlay window type lets the dialog show over
                                            // other apps from a context that need not be an
                                            // Activity.
                                            privacyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                                            privacyDialog.show();
                                            return;
                                        }
                                    }
                                }

                                Intent intent = new Intent(mContext, ProjectionPermissionActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an Activity from a
                                // non-Activity context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EasyFloat.updateFloat(TAG);
                                    }
                                },30);
                                // The icon is hidden and the permission Activity started 200 ms
                                // later, after the 30 ms updateFloat call has run.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        EasyFloat.hide(TAG);
                                        mContext.startActivity(intent);
                                    }
                                }, 200);
                            }
                        });
                    }
                })
                .setGravity(Gravity.END, 0, 360)
                .show();

    }


    /**
     * If this app's input method isn't enabled, sends the user to keyboard settings and returns.
     * Otherwise it hides the panel, opens the system picker after 200 ms and polls every 500 ms
     * until the input method manager reports inactive. run_num starts at 0 and grows by one per
     * repost, so the check stops at run_num 11, after at most 12 checks, about 6 s.
     */
    public void switchInput(View v){
        try{
            if(!isOpenKeyboard()) {
                toastX("您还未启用聊天高手输入法哦");
                sendEvent("open_keyboard_setting", 0, "请先启用输入法哦");
                openKeyboardSetting();
                ClipBoardUtil.backApp(mContext, "open_keyboard_setting", 0, "请先启用输入法哦");
                return;
            }
        } catch (Exception ignore){

        }
        EasyFloat.updateFloat(TAG);
        if(null != EasyFloat.getFloatView(TAG2)){
            EasyFloat.hide(TAG2);
        }
        EasyFloat.update(TAG);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showInputMethodPicker();
            }
        },200);

        // Replaced on every call; the receiver cancels the runnable through this field, so it must
        // be set before the receiver can fire.
        task_handler = new Handler();

        // 输入法选择框仍处于活动状态时继续轮询，最多10次
        runnable = new Runnable() {
            public void run() {
                boolean isActive = imm.isActive();
                Log.e("showInputMethodPicker","isActive:"+isActive);

                if(!isActive || run_num > 10) {
                    EasyFloat.update2(TAG);
                    task_handler.removeCallbacks(this);
                } else {
                    task_handler.postDelayed(runnable, 500);
                    run_num++;
                }
            }
        };
        run_num = 0;
        task_handler.postDelayed(runnable, 500);
        // Registered once per instance; an input-method change ends the polling early.
        if (mReceiver == null) {
            mReceiver = new InputMethodChangeReceiver();
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
        }

        // Runs 3 s later whether or not the polling has ended.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                EasyFloat.update2(TAG);
            }
        }, 3000);

    }

    private BroadcastReceiver receiver;

    /**
     * On ACTION_INPUT_METHOD_CHANGED it calls update2 on the icon, removes the pending poll and
     * resets its counter; it relies on task_handler, which switchInput sets before registering it.
     */
    public class InputMethodChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("action",action);
            if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                EasyFloat.update2(TAG);
                task_handler.removeCallbacks(runnable);
                run_num = 0;
            }
        }
    }

    private InputMethodChangeReceiver mReceiver;


    private Runnable runnable;

    /**
     * Takes a new token and shows the style grid while hiding login, reply and results; the scroll
     * area becomes 122 dp. Needs initView to have run, since it uses the panel's views.
     */
    public void login(String token){
        Token = token;
        loginL.setVisibility(View.GONE);
        gridL.setVisibility(View.VISIBLE);
        aiL.setVisibility(View.GONE);
        recyclerView2.setVisibility(View.GONE);
        updateSrcoll(122);
    }
    /**
     * Dismisses the panel and hands control back to the app so the user can log in.
     */
    public void toLogin(){
        toastX("请先登录");
        sendEvent("login", -1, "not login");
        EasyFloat.dismiss(TAG2);
        ClipBoardUtil.backApp(mContext, "login", 0, "请先启用输入法哦");
    }
    /**
     * Posts panel creation 10 ms later and always returns true, so it gives no sign of whether the
     * window appeared.
     */
    public boolean showBig(){
        Log.e("showBig","aaa");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               EasyFloat.update2(TAG2);
                EasyFloat.show(TAG2);
                showBigModel();
            }
        },10);

        return true;
    }
    /**
     * Separate handler for toast timing, so removeCallbacks(cancelToast) touches no other posted
     * work.
     */
    Handler handler2 = new Handler();
    /**
     * One toast at a time: an existing toast and its pending dismissal are cancelled first.
     * Messages longer than 15 characters stay 3.5 s, others 2 s.
     */
    private void toastX(String msg){
        if(null != EasyFloat.getFloatView(TAG3)){
            handler2.removeCallbacks(cancelToast);
            EasyFloat.dismiss(TAG3);
        }
        int screenHeight  = getScreenHeight();
        EasyFloat.with(mContext)
                .setAnimator(null)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setTag(TAG3)
                .setMatchParent(true,false)
                .setDragEnable(false)
                .setLocation(0,screenHeight/2 - 100)
                .setSidePattern(SidePattern.AUTO_SIDE)
                .setLayout(R.layout.toast, view -> {
                    TextView toastT = view.findViewById(R.id.toastT);
                    toastT.setText(msg);
                }).show();

        if(msg.length()>15){
            handler2.postDelayed(cancelToast, 3500);
        }else{
            handler2.postDelayed(cancelToast, 2000);
        }

    }
    private Runnable cancelToast = new Runnable() {
        @Override
        public void run() {
            if(null != EasyFloat.getFloatView(TAG3)){
                EasyFloat.dismiss(TAG3);
            }
        }
    };


// 列表项点击监听回调
    @Override
    public void onItemClick(final int position) {
        if(Loading){
            return;
        }
        index = position;
        adapter.notifyDataSetChanged();
        if(editText.getText().toString().equals("")){
            return;
        }
        getData();

    }
    @Override
    public void onItemClick2(int position) {
        String content = alist2.getJSONObject(position).getString("content");
        copyText(content);
        try {
            int id         = alist2.getJSONObject(position).getInteger("id");
            if(id>0){
                sendEvent("copy", id, content);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Guards copyText against re-entry while a copy is being started.
     */
    private static boolean copyIng = false;

    /**
     * On a clipboard write error it offers a dialog that opens the app's details page; null
     * content only shows an error toast.
     */
    private void copyText(String content){
        if(copyIng) return;
        copyIng = true;
        if(content == null){
            Log.e("##","null");
            toastX("复制失败，没有内容可以复制");
            copyIng = false;
            return;
        }
        // Strips one leading and one trailing double quote, e.g. "hi" in quotes becomes hi, and
        // leaves quotes inside the text alone.
        String clipboardText = content.replaceAll("^\"|\"$", "");
        EasyFloat.update(TAG2);
        ClipboardServiceHelper.writeClipboard(mContext, clipboardText, new ClipboardServiceHelper.ClipboardWriteCallback() {
            @Override
            public void onClipboardWriteSuccess() {
                EasyFloat.update2(TAG2);
                toastX("复制成功");
            }

            @Override
            public void onClipboardWriteError() {
                //权限错误
                EasyFloat.update2(TAG2);
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mContext)
                        .setTitle("开启粘贴板读写权限")
                        .setMessage("您的权限设置错误，请前往：\n权限管理 → 其他权限 → 读取粘贴板/写入粘贴板 → 勾选始终允许")
                        .setPositiveButton("立即前往", (dialog, which) -> {
                            openAppSetting();
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                alertDialog.show();

            }
        });

        copyIng = false;
        Log.e("##","null   "+content);
    }






    /**
     * Bound to the looper of the thread that builds the instance; workers post view updates
     * through it, and showAi posts with aiT as token so the clear button can remove them.
     */
    Handler handler = new Handler();
    Handler task_handler;
    /**
     * Counts pickers polls in switchInput; reset there and by the receiver.
     */
    private int run_num = 0;
    /**
     * Style grid with three columns, built on alist, which init must have filled.
     */
    private void initGridView(){
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        // 每行显示3个元素

        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 10));
        // 自定义间距大小

        adapter = new CustomAdapter(mContext, alist, this);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Result list; alist2 is handed to the adapter as it is, possibly still null before the first
     * search.
     */
    private void initListView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2.setVisibility(View.VISIBLE);
        adapter2 = new CustomAdapter2(alist2,this);
        recyclerView2.setAdapter(adapter2);
    }

    /**
     * Last height in dp passed to updateSrcoll; showList adds 50 to it.
     */
    private int scrollheight = 0;

    /**
     * Picks the visible sections from login and AI state and sizes the scroll area: 158 dp for
     * login or when results or a reply exist, 122 dp for an empty logged-in panel.
     */
    private void resetView() {
        lineCount = 0;
        if(Token == null || Token.equals("")){
            scrollView.setVisibility(View.VISIBLE);
            loginL.setVisibility(View.VISIBLE);
            gridL.setVisibility(View.GONE);
            aiL.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.GONE);
            updateSrcoll(158);
        }else{

            loginL.setVisibility(View.GONE);

            // With AI off, the scroll area appears only once there is input text.
            if(enableAi){
                if(aiT.getText().toString().equals("")){
                    aiL.setVisibility(View.GONE);
                }else{
                    aiL.setVisibility(View.VISIBLE);
                }
                gridL.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
            }else{
                if(editText.getText().toString().equals("")){
                    scrollView.setVisibility(View.GONE);
                }else{
                    scrollView.setVisibility(View.VISIBLE);
                }
                gridL.setVisibility(View.GONE);
            }
            if (alist2 != null && !alist2.isEmpty()) {
                updateSrcoll(158);
            } else {
                if(!aiT.getText().toString().equals("")){
                    updateSrcoll(158);
                }else{
                    recyclerView2.setVisibility(View.GONE);
                    updateSrcoll(122);
                }
            }
        }
    }



    /**
     * Returns at once while Loading or with empty input. The search runs only when alist2 is
     * empty, so a style change keeps current results; the AI request runs only when enableAi is
     * set.
     */
    private void getData() {
        if (Loading) return;
        if (editText.getText().toString().equals("")) return;
        if (alist2 == null || alist2.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getList();
                }
            }).start();
        }
        if(enableAi){
            aiL.setVisibility(View.VISIBLE);
            showAi("正在思考中");
            // Set here on the main thread, so a second tap fails the check above at once.
            Loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAi();
                }
            }).start();
        }
    }

    /**
     * Runs on the handler's thread. Code 0 replaces the results; -100 clears Token and sends the
     * user to log in; other codes are reported as search events, with -1 also toasted and -10 or
     * -11 routed to the membership page. A missing code fails unboxing and ends in the generic
     * toast.
     */
    private void showList(String response) {
        try{
            JSONObject jsonObject = JSON.parseObject(response);
            int code                  = jsonObject.getInteger("code");
            if (jsonObject != null && code == 0) {
                // resetView sizes first and the call below overrides it: with no earlier results
                // or reply it picks 122 dp, then the list grows it to 172 dp. Both updates are
                // posted with the same delay, so the later one wins.
                resetView();
                recyclerView2.setVisibility(View.VISIBLE);
                alist2 = jsonObject.getJSONArray("data");
                Log.e("###showList ", alist2.size() + " ");
                adapter2 = new CustomAdapter2(alist2,this); // 创建 RecyclerView 的适配器
                recyclerView2.setAdapter(adapter2);
                updateSrcoll(scrollheight+50);
            } else {
                if(code == -100){
                    Token = "";
                    resetView();
                    toastX("请重新登录");
                    ClipBoardUtil.backApp(mContext, "login", 0, "请重新登录");
                }else{
                    sendEvent("search", code, jsonObject.getString("data"));
                    if(code==-1){
                        toastX("发生错误了");
                    }

                    if(code==-10 || code==-11){
                        ClipBoardUtil.backApp(mContext, "openvip", 0, "请升级会员");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastX("出现点问题，请稍后再试吧");
        }
    }

    /**
     * Highest aiT line count seen since the last resetView; the scroll area only grows with it.
     */
    private int lineCount = 0;

    /**
     * Has no effect unless Loading is set. Runs 20 ms later on the main thread, so it can be
     * called from getAi's worker thread. Posted with aiT as token, so clearing can cancel it.
     */
    private void showAi(String s) {
        if(!Loading) return;
        HandlerCompat.postDelayed(handler, new Runnable() {
            @Override
            public void run() {
                aiL.setVisibility(View.VISIBLE);
                aiT.setText(s);
                // Example: 3 lines gives 120 + 3 * 16 + 122 = 290 dp; a shorter text never shrinks
                // the area.
                int lineCount1 = aiT.getLineCount();
                if(lineCount1>lineCount){
                    lineCount = lineCount1;

                    Log.e("###lineCount ", ""+lineCount);

                    updateSrcoll(120+lineCount*16+122);
                }

                adapter.notifyDataSetChanged();
            }
        }, aiT, 20);

    }

    /**
     * Records the requested dp at once but applies it 30 ms later on the handler, so calls made in
     * a row land in order and the last one wins. The area also gets a 12 dp top margin.
     */
    private void updateSrcoll(int height) {
        Log.e("#####  updateSrcoll ", ""+height+" ");
        scrollheight = height;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)   dip2px(mContext,         height )
        );
        params.topMargin = (int) dip2px(mContext,         12  );
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setLayoutParams(params);
            }
        },30);
    }
    /**
     * Fixed 128 dp scroll area with a 12 dp top margin.
     */
    private void noLogin() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)   dip2px(mContext,    128        )
        );
        params.topMargin = (int) dip2px(mContext,         12  );
        scrollView.setLayoutParams(params);
    }
    /**
     * Sizes the result list at 68 dp per row, e.g. 5 rows give 340 dp.
     */
    private void updateList() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)   dip2px(mContext,         alist2.size() * 68 )
        );
        recyclerView2.setLayoutParams(params);
    }

    /**
     * Adding 0.5 makes the int casts by callers round to nearest, e.g. 122 dp at density 3.0 gives
     * 366.5 and casts to 366.
     */
    public static float dip2px(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dipValue * metrics.density + 0.5f;
    }

    /**
     * Lower-case hex of the MD5 digest, 32 characters, over the bytes of str in the platform
     * default charset; returns an empty string if MD5 is unavailable.
     */
    public String md5(String str) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] digest = md5Digest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Does nothing without a Callback. Otherwise it sends a {code, type, msg} object, keeps the
     * callback alive and clears Loading 10 ms later, so any reported event also ends the loading
     * state.
     */
    public void sendEvent(String type,int code, String msg){
        if (Callback == null) return;
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("type", type);
        data.put("msg", msg);

        detailData(Callback, true, data);
        if (adapter != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Loading = false;
                    adapter.notifyDataSetChanged();
                }
            },10);
        }
    }


    /**
     * Runs on a worker thread started by getData and POSTs the keyword and gender as a form. Any
     * failure leaves result empty, so showList is never posted; otherwise the body, one newline
     * after each line, goes to showList.
     */
    public void getList() {

        String token = Token;
        String keyword = editText.getText().toString();


        String encoded_url = null;
        try {
            encoded_url = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this exception does not occur in practice.
            throw new RuntimeException(e);
        }
        String params = "keyword=" + encoded_url + "&gender=" + gender;
        String result = "";
        Log.e("Requst", search_url);

        try {
            URL url      = new URL(search_url);
            HttpURLConnection conn;
            if (url.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();

            }
            conn.setRequestMethod("POST");

            try {
                // Unix time in seconds; the key header is md5 of that time followed by salt.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                String key       = md5(timestamp + salt);
                conn.setRequestProperty("token", token);
                conn.setRequestProperty("time", timestamp);
                conn.setRequestProperty("key", key);
                conn.setRequestProperty("app", "float");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line).append("\n");
                }
                reader.close();
                result = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("final", result);
        if (result != "") {
            String finalString = result;
            // Posted because showList changes views and this method runs off the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showList(finalString);
                }
            },10);
        }

    }




    public static String clipboardText = "";

    /**
     * Runs on a worker thread that getData starts. It sends the input and the selected style, then
     * reads the reply one character at a time and passes each growing prefix to showAi, so the
     * text appears as it arrives. When done it adds purchase prompts for certain keywords, reports
     * an ai event (code 0 for status 200, else the status) and clears Loading.
     */
    public void getAi() {

        String content = "";
        HttpURLConnection conn = null;
        int response_code = 0;
        try {
            String token = Token;
            String prompt = editText.getText().toString();
            String promptStyle = alist.getJSONObject(index).getString("title");
            String encoded_promp = URLEncoder.encode(prompt, "UTF-8");
            String encoded_style = URLEncoder.encode(promptStyle, "UTF-8");
            int style_id = alist.getJSONObject(index).getInteger("style_id");
            int custom_id  = alist.getJSONObject(index).getInteger("custom_id");
            String params = "prompt=" + encoded_promp + "&style=" + encoded_style+ "&gender=" + gender+ "&style_id=" + style_id + "&custom_id=" + custom_id;

            Log.i("params", params);
            // 构建URL对象
            System.out.println("Requst: " + ai_url);
            URL url = new URL(ai_url);
            // getData has set Loading, which showAi needs.
            showAi("正在思考中...");
            // 创建HTTP连接
            if (url.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();

            }

            String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
            String key = md5(timestamp+salt);

            conn.setRequestProperty("token", token);
            conn.setRequestProperty("time", timestamp);
            conn.setRequestProperty("key", key);
            conn.setRequestProperty("app", "float");

            // 设置请求头
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestMethod("POST");
            // Connecting may take 5 s; each read may wait up to 60 s for the next data.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(60000);

            // 启用输出流，用于发送POST请求体
            conn.setDoOutput(true);
            // 写入POST请求参数
            OutputStream os = conn.getOutputStream();
            os.write(params.getBytes("UTF-8"));
            os.flush();
            os.close();

            // For a status of 400 or above, getInputStream throws, so the catch shows the network
            // message and the status is reported below.
            response_code      = conn.getResponseCode();

            BufferedReader reader  = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            int i = -1;// 读取单个字符
            while ((i = reader.read()) != -1) {
                response.append((char) i);
                content = response.toString();
                Log.i("content:", content);
                // Returning inside try still runs finally, but skips the event and Loading reset
                // below; the clear button has already cleared Loading.
                if(!Loading){
                    conn.disconnect();
                    return ;
                }
                showAi(content);
            }
            Log.e("#####", content+"");
            reader.close();
            // Each call posts a full replacement text, so if several keywords match, the last one
            // posted is what stays.
            if(content.indexOf("充值次数包")>=0){
                showAi(content+"【点击充值恋爱导师次数包】");
            }
            if(content.indexOf("开通VIP")>=0){
                showAi(content+"【点击开通VIP会员】");
            }
            if(content.indexOf("永久VIP")>=0){
                showAi(content+"【点击升级VIP会员】");
            }
            System.out.println("Response Code: " + response_code);
            System.out.println("Response Text: " + content);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("22", "sss");
            // If the failure came before a status arrived, response_code stays 0, so the event
            // below carries code 0 with whatever text was read.
            showAi("网络异常，请稍后再试");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (response_code != 200) {
            sendEvent("ai", response_code, content);
        }
        if (response_code == 200) {
            sendEvent("ai", 0, "done");

        }
        // sendEvent already schedules this reset when a Callback exists; this covers the case
        // without one.
        if(Loading){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Loading = false;
                    adapter.notifyDataSetChanged();
                }
            }, 10);
        }
    }


    /**
     * invokeAndKeepAlive leaves the JS callback usable for later events, while invoke is meant for
     * a single call.
     */
    public static void detailData(JSCallback callback, boolean isAlive, JSONObject data) {
        if (callback == null) {
            Log.e("#####", "error: callback is null ");
            return;
        }
        Log.e("#####", data.toJSONString()+" ");
        if (isAlive) {
            callback.invokeAndKeepAlive(data);  // 持续保持回调存活状态
        } else {
            callback.invoke(data);  // 非持续保持回调存活状态
        }
    }



    /**
     * Needs a login and no pending work, and sets Loading during the read so other taps are
     * refused. The success callback clears Loading before posting, so getData is not blocked.
     * Empty clipboard text only shows a hint.
     */
    public void readPaste(int type){
        if(Loading){
            toastX("请稍后..");
            return;
        }

        if(Token == null || Token.equals("")){
            toLogin();
            return;
        }

        EasyFloat.update(TAG2);
        Loading = true;
        ClipboardServiceHelper.readClipboard(mContext, new ClipboardServiceHelper.ClipboardReadCallback() {
            @Override
            public void onClipboardReadSuccess(String content) {
                Loading = false;
                EasyFloat.update2(TAG2);
                if(content!=null && content.equals("")){
                    toastX("请先复制Ta说的话，再点击粘贴");
                    return;
                }
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Loading = false;
                        if(content!=null && content.equals("")){
                            toastX("请先复制Ta说的话，再点击粘贴");
                            return;
                        }
                        // Type 2 keeps alist2, so it searches only if there are no results yet;
                        // type 1 empties alist2 first, so getData always searches again.
                        if(type == 2){
                            editL.setVisibility(View.GONE);
                            editL2.setVisibility(View.VISIBLE);
                            editText.setText(content);
                            getData();
                        }else{
                            alist2 = new JSONArray();
                            editText.setText(content);
                            getData();
                        }
                    }
                },10);

            }

            @Override
            public void onClipboardReadError() {
                Loading = false;
                //权限错误
                EasyFloat.update2(TAG2);
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mContext)
                        .setTitle("开启粘贴板读写权限")
                        .setMessage("您的权限设置错误，请前往：\n权限管理 → 其他权限 → 读取粘贴板/写入粘贴板 → 勾选始终允许")
                        .setPositiveButton("立即前往", (dialog, which) -> {
                            openAppSetting();
                        })
                        .setNegativeButton("取消", null)
                        .create();
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                alertDialog.show();

            }
        });
    }

    /**
     * True when any enabled input method belongs to this app's package.
     */
    public boolean isOpenKeyboard(){
        String packageName = mContext.getPackageName();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfoList = imm.getEnabledInputMethodList();
        boolean isKeyboardOpen = false;
        for (InputMethodInfo inputMethodInfo : inputMethodInfoList) {
            if (inputMethodInfo.getPackageName().equals(packageName)) {
                isKeyboardOpen = true;
                break;
            }
        }
        return isKeyboardOpen;
    }
    private ImageButton clearButton;
    /**
     * If clearing the clipboard returns false or throws, a toast is shown and the app's details
     * page opened.
     */
    public void clearPaste(){
        try{
            if(!ClipBoardUtil.clear(mContext)){
                toastX("写入粘贴版失败，检查权限是否始终允许写入粘贴板！");
                openAppSetting();
            }
        }
        catch (Exception e){
            toastX("写入粘贴版失败，检查权限是否始终允许写入粘贴板！");
            openAppSetting();
            e.printStackTrace();
        }
    }

    //跳转至系统键盘设置界面
    public void openKeyboardSetting(){
        Intent intent =new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //这一步很重要，否则无法从其他非activity中跳转到系统键盘页面
        mContext.startActivity(intent);
    }
    //跳转至应用详情页面
    public static void openAppSetting(){
        // Opens this app's details page, where clipboard permissions can be granted; used by both
        // clipboard error dialogs and clearPaste.
        Intent intent =new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
    /**
     * Dismisses the icon and panel and drops the singleton, so the next getInstance builds a new
     * object and stores its context again.
     */
    public void close(){
        EasyFloat.dismiss(TAG2);
        EasyFloat.dismiss(TAG);
        index = 0;Loading = false;instance = null;
    }

}
