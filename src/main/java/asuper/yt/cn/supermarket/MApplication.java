/*
 * Holds process-wide state for the app: a singleton instance set in the constructor, a small
 * string map persisted to preferences, a stack of weak activity references, screen size and a HUD
 * toast. onCreate runs initIP first, because it initializes ToolPreference with this context, and
 * every later step reads preferences through it. It then restores the global map, chooses the
 * crash handler from stored flags, starts Bugly, and sets up the toast, screen metrics, database
 * and auto-fill config. Static helpers then serve the rest of the app: activity stack cleanup,
 * gallery picker configuration, and a logout dialog that calls the server.
 */
package asuper.yt.cn.supermarket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import asuper.yt.cn.supermarket.activity.CrashActivity;
import asuper.yt.cn.supermarket.activity.LoginActivity;
import asuper.yt.cn.supermarket.https.JSONHandler;
import asuper.yt.cn.supermarket.tools.GlideImageLoader;
import asuper.yt.cn.supermarket.tools.GlidePauseOnScrollListener;
import asuper.yt.cn.supermarket.tools.ToolAlert;
import asuper.yt.cn.supermarket.tools.ToolDbOperation;
import asuper.yt.cn.supermarket.tools.ToolFile;
import asuper.yt.cn.supermarket.tools.ToolGson;
import asuper.yt.cn.supermarket.tools.ToolHTTP;
import asuper.yt.cn.supermarket.tools.ToolNetwork;
import asuper.yt.cn.supermarket.tools.ToolPreference;
import asuper.yt.cn.supermarket.view.simplehud.SimpleHUDToast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageFilter;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 全局上下文，工具类，常量等处理
 */
public class MApplication extends Application
{
    /**
     * The framework constructs the Application before any component, so assigning instance here
     * makes gainContext and the static helpers usable even before onCreate.
     */
    public MApplication()
    {
        instance = this;
    }
    
    private static MApplication instance;
    /**
     * Restored from preferences in onCreate but written back only when saveGlobalData is called;
     * assignData caps it at 8 keys.
     */
    private static Map<String, String> gloableData = new HashMap<String, String>();
    private static Thread mainThread;
    /**
     * Index 0 is the bottom entry, which removeToTop keeps as the root; entries are added by
     * pushTask.
     */
    private static final Stack<WeakReference<Activity>> activitys = new Stack<WeakReference<Activity>>();
    private static SimpleHUDToast toast;
    
    /**
     * Captured at class initialization, before enableGlobalCapture can replace it, so passing
     * false later restores the platform's original handler.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    
    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;
    public static Throwable throwable;
    
    public static MApplication gainContext()
    {
        return instance;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        initIP();
        resumeGlobalData();
        Log.d("lqs", getCacheDir().toString());
        mainThread = Thread.currentThread();
        
        boolean globalCapture = ToolPreference.get().getBoolean("global_capture");
        // isFirstIn is true while "is_first_in" reads false; the branch writes it true, so later
        // starts follow the stored "global_capture" flag instead of forcing capture on.
        boolean isFirstIn = !ToolPreference.get().getBoolean("is_first_in");
        if (isFirstIn)
        {
            enableGlobalCapture(true);
            ToolPreference.get().putBoolean("global_capture", true);
            ToolPreference.get().putBoolean("is_first_in", true);
        }
        else
        {
            enableGlobalCapture(globalCapture);
        }
        
        // bugly更新
        Beta.upgradeDialogLayoutId = R.layout.layout_update;
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        
        // getToast returns null until this line has run.
        toast = SimpleHUDToast.instast(this);
        calcScreenSize();
        
        // The database opened here is destroyed in onTerminate.
        ToolDbOperation.init(this);
        Config.autoFillAttachmentPath = ToolPreference.get().getString("auto_fill_attachment_path");
        Config.isAutoFillAttachment = ToolPreference.get().getBoolean("auto_fill_attachment");
    }
    
    /**
     * Swaps the process-wide default handler at runtime; true routes uncaught exceptions to
     * restartHandler, false returns to the handler saved at class load.
     */
    public static void enableGlobalCapture(boolean enable)
    {
        if (enable)
        {
            Thread.setDefaultUncaughtExceptionHandler(restartHandler);
        }
        else
        {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }
    
    /**
     * 恢复app
     */
    public void restartApp()
    {
        // The flag is needed because this starts an activity from the application context, not
        // from an activity.
        Intent restartApp = new Intent(this, LoginActivity.class);
        restartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restartApp);
        // The process is killed right after the launch request, so the login screen comes up in a
        // fresh process with static state reset.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    private static Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler()
    {
        public void uncaughtException(Thread t, Throwable throwable)
        {
            // crashActivity is false and never assigned in this class, so the restart branch runs;
            // the throwable is neither stored nor passed on.
            if (crashActivity)
            {
                Intent intent = new Intent(instance, CrashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                instance.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else
            {
                instance.restartApp();
            }
        }
    };
    
    public static SimpleHUDToast getToast()
    {
        return toast;
    }
    
    private void initIP()
    {
        ToolPreference.get().init(this);
        String hostValue = ToolPreference.get().getString("key_host_pref");
        String imgHostValue = ToolPreference.get().getString("key_img_host_pref");
        // Only a non-empty saved value overrides the Config default; null or empty leaves the
        // built-in URL.
        if (hostValue != null && !hostValue.isEmpty())
        {
            Config.CLIENT_URL = hostValue;
        }
        if (imgHostValue != null && !imgHostValue.isEmpty())
        {
            Config.URL_IMG = imgHostValue;
        }
    }
    
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        //销毁数据库连接
        ToolDbOperation.destroy();
    }
    
    public static boolean isApkInDebug(Context context)
    {
        try
        {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the debuggable bit from the app's manifest flags; any exception yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    public static boolean debugEnable()
    {
        return debugEnable;
    }
    
    /**
     * 存储全局变量
     */
    public static void saveGlobalData()
    {
        Set<String> keyset = gloableData.keySet();
        List<String> arrayListKey = new ArrayList<>();
        for (String key : keyset)
        {
            arrayListKey.add("global" + key);
        }
        // The key list is stored as JSON under "ytxctz_global_keys", each entry as "global" plus
        // its key, which is also the preference name of its value; null values are skipped.
        ToolPreference.get().putString("ytxctz_global_keys", (ToolGson.get().toJson(arrayListKey)));
        for (String key : keyset)
        {
            // A null value is skipped, but its key stays in the stored list, so resume later reads
            // whatever that preference name holds.
            Object value = gloableData.get(key);
            if (null != value)
            {
                ToolPreference.get().putString("global" + key, value.toString());
            }
        }
    }
    
    /**
     * Reverses saveGlobalData: for example the stored name "globaltoken" loses its 6-character
     * "global" prefix and becomes key "token". It writes straight into the map without
     * assignData's 8-key cap. A parse error is swallowed and leaves the map unchanged.
     */
    public static void resumeGlobalData()
    {
        String globalKeys = ToolPreference.get().getString("ytxctz_global_keys");
        if (globalKeys == null || globalKeys.isEmpty())
        {
            return;
        }
        List<String> arrayKeys = new ArrayList<>();
        try
        {
            arrayKeys = ToolGson.get().fromJson(globalKeys, new TypeToken<List<String>>()
            {
            }.getType());
            if (arrayKeys != null)
            {
                if (arrayKeys.size() >= 1)
                {
                    for (String key : arrayKeys)
                    {
                        // Guards substring(6) against short names; a name of exactly "global"
                        // restores an empty-string key.
                        if (key.length() >= 6)
                        {
                            String strvalue = ToolPreference.get().getString(key);
                            gloableData.put(key.substring(6, key.length()), strvalue);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * 判断当前网络是否可用
     * 
     * @return
     */
    public static boolean isNetworkReady()
    {
        
        // ToolNetwork is re-initialized with the application context on every call.
        return ToolNetwork.getInstance().init(instance).isConnected();
    }
    
    private void calcScreenSize()
    {
        // Pixel size of the default display, read once at startup and exposed through the public
        // static fields.
        WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
    }
    
    /**
     * Changes stay in memory until saveGlobalData persists them; for example, with 8 keys held, a
     * ninth new key throws while reassigning an existing one succeeds.
     */
    public static void assignData(String strKey, String strValue)
    {
        int maxSize = 8;
        // A new key is refused once the map holds 8 entries; an existing key can always be
        // overwritten.
        if (gloableData.size() >= maxSize && !gloableData.containsKey(strKey))
        {
            throw new RuntimeException("超过允许最大数");
        }
        gloableData.put(strKey, strValue);
    }
    
    public static String gainData(String strKey)
    {
        return gloableData.get(strKey);
    }
    
    public static void removeData(String key)
    {
        // Removing an absent key is a no-op.
        if (gloableData.containsKey(key))
        {
            gloableData.remove(key);
        }
    }
    
    public void pushTask(WeakReference<Activity> task)
    {
        activitys.push(task);
    }
    
    /**
     * WeakReference uses identity equality, so the caller must pass the same reference object it
     * pushed.
     */
    public void removeTask(WeakReference<Activity> task)
    {
        activitys.remove(task);
    }
    
    /**
     * Drops only the stack entry without finishing the activity; an index at or past the size is
     * ignored.
     */
    public static void removeTask(int taskIndex)
    {
        if (activitys.size() > taskIndex)
            activitys.remove(taskIndex);
    }
    
    /**
     * 移除栈底以外的所有Activity
     */
    public static void removeToTop()
    {
        // Walks from the top down to index 1 and leaves the bottom activity; with 4 entries it
        // visits indices 3, 2 and 1. Entries stay on the stack, and already-finishing activities
        // are skipped.
        for (int i = activitys.size() - 1, start = 1; i >= start; i--)
        {
            if (!activitys.get(i).get().isFinishing())
            {
                activitys.get(i).get().finish();
            }
        }
    }
    
    public static void removeAll()
    {
        // Unlike removeToTop, this also finishes the bottom activity.
        for (WeakReference<Activity> task : activitys)
        {
            if (!task.get().isFinishing())
            {
                task.get().finish();
            }
        }
    }
    
    /**
     * Selects between CrashActivity and a full restart in restartHandler.
     */
    private static boolean crashActivity = false;
    
    public static boolean debugEnable = false;
    
    /**
     * 初始化选择相册图片插件挂件方式
     * 
     * @param mContext 环境对象
     * @return
     */
    public static FunctionConfig initGalleryFinal(Context mContext)
    {
        // Delegates with no preselected photos.
        return initGalleryFinal(mContext, null);
    }
    
    /**
     * 初始化选择相册图片插件挂件方式
     * 
     * @param mContext 环境对象
     * @param selected 已选图片
     * @return
     */
    public static FunctionConfig initGalleryFinal(Context mContext, ArrayList<PhotoInfo> selected)
    {
        // Defaults to at most 3 selectable images.
        return initGalleryFinal(mContext, 3, selected);
    }
    
    /**
     * 初始化选择相册图片插件挂件方式
     * 
     * @param mContext 环境对象
     * @param max 最大选择数量
     * @param selected 已选图片
     * @return
     */
    public static FunctionConfig initGalleryFinal(final Context mContext, int max, ArrayList<PhotoInfo> selected)
    {
        ThemeConfig theme = new ThemeConfig.Builder().setTitleBarBgColor(instance.getResources().getColor(R.color.colorPrimary)).setIconBack(R.mipmap.breaks).build();
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(false)
                .setEnableRotate(true)//图片旋转功能
                .setImageFilter(new ImageFilter()
                {
                    
                    @Override
                    public boolean filter(String path)
                    {
                        
                        // Case-sensitive suffix test: true only for non-null paths ending in
                        // "jpg", false for all other paths and for null.
                        if (path != null && path.endsWith("jpg"))//过滤掉gif、bmp格式
                        {
                            return true;
                        }
                        return false;
                    }
                }).setEnablePreview(true).setMutiSelectMaxSize(max).setFilter(selected).build();
        CoreConfig coreConfig = new CoreConfig.Builder(instance, new GlideImageLoader(), theme) //设置主题
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new GlidePauseOnScrollListener(false, true))
                .build();
        // GalleryFinal holds one global config, so each call replaces the previous one; the
        // returned FunctionConfig is what callers pass when opening the picker.
        GalleryFinal.init(coreConfig);
        return functionConfig;
    }
    
    /**
     * Asks for confirmation before logging out; the negative button does nothing. The positive
     * button posts the stored login name to the logout endpoint.
     */
    public static void logOut(Activity context){
        ToolAlert.dialog(context,
                instance.getResources().getDrawable(R.mipmap.logo_xiaochao),
                "警告",
                "退出登录！",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Map<String,Object> map = new HashMap<String, Object>();
                        // Reads the login name from the "login" preference file, the same file
                        // that is cleared on success.
                        map.put("login",ToolFile.readShrePerface(instance,"login").get("login"));
                        ToolHTTP.post(instance,
                                Config.CLIENT_URL+"app/sys/logout.htm",
                                map,
                                new JSONHandler() {
                                    @Override
                                    public void success(JSONObject response) {
                                        // optBoolean yields false when "success" is missing, so a
                                        // malformed reply takes the error branch, where optString
                                        // gives an empty message if "errMsg" is absent.
                                        if(response.optBoolean("success")){
                                            Map<String,String> userMap = new HashMap<String,String>();
                                            // Saved credentials are overwritten with empty strings
                                            // rather than deleted.
                                            userMap.put("login","");
                                            userMap.put("password","");
                                            ToolFile.writeShrePerface(instance,"login",userMap);
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                            // Finishing the calling activity keeps it out of the
                                            // back stack behind the login screen.
                                            context.finish();
                                        }else {
                                            ToolAlert.toastError(instance, response.optString("errMsg"));
                                        }
                                    }

                                    @Override
                                    public void failure(int statusCode, String responseBody, Throwable error) {

                                    }

                                    @Override
                                    public void succError() {

                                    }
                                });
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }
        );
    }
}
