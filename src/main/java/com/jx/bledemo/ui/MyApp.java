/*
 * Application class that wraps the base context through LocaleHelper.updateLocale and installs
 * MultiDex. Only in the main process does it publish itself as instance, create an Excel export
 * folder under the public Downloads directory and start Bugly crash reporting. Other processes
 * skip that setup, so instance and excelDirPath stay null there.
 */
package com.jx.bledemo.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import util.BleUtil;
import util.LocaleHelper;
import util.BleLog;
import util.ResUtil;

import com.jx.bledemo.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

import app.BaseApplication;

public class MyApp extends BaseApplication {

    /**
     * 导出excel文件路径
     */
    public String excelDirPath;

    static public MyApp instance;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-adjusted context has to be handed to super here, before any resources are
        // loaded; MultiDex is installed right after attaching.
        super.attachBaseContext(LocaleHelper.updateLocale(base));
        MultiDex.install(this);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Each call resets the shared Resources to a default Configuration, for example a font
        // scale of 1, whatever the system settings are.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    public void initBugly() {
        BleLog.logE("===========bugly-------init------：[%s]", "YOUR_BUGLY_APP_ID");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String packageNameStr = getPackageName();
        // Setup runs only when the current process name equals the package name, which is the main
        // process.
        if (TextUtils.equals(packageNameStr, BleUtil.getCurrentProcessName())) {
            instance = this;
            createExcelDir();
            initBugly();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale through LocaleHelper after each configuration change.
        LocaleHelper.updateLocale(getApplicationContext());
    }

    private void createExcelDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            String sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            BleLog.logE("---------MyApp-----sdCardPath:%s", sdcardPath);
            String excelDir = File.separator + sdcardPath + File.separator + ResUtil.getString(R.string.app_name) + File.separator + "excel" + File.separator;
            BleLog.logE("---------MyApp-----excelDir:%s", excelDir);
            excelDirPath = excelDir;
            File excelDirFile = new File(excelDir);
            if (!excelDirFile.exists()) {
                // mkdirs also creates any missing parent folders.
                excelDirFile.mkdirs();
            }
        }
    }

}
