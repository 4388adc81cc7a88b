/*
 * Builds the dialog shown when permission requests have failed, sending the user to system
 * settings to grant them by hand. Like the rationale dialog, it picks title, message and button
 * texts by an exact system-locale match: simplified Chinese, traditional Chinese, or English
 * otherwise. The positive button calls execute() on the supplied SettingService, and the negative
 * button calls cancel(). This dialog passes true to setCanceledOnTouchOutside, while the rationale
 * dialog passes false.
 */
package com.brineria.gwjniutils.gwcoreutils.permission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.Locale;

/**
 * Setting dialog.
 */
public class SettingDialog {

    /**
     * The button listeners dereference this field at click time, so it must be set before show()
     * is called.
     */
    private SettingService mSettingService;
    MaterialDialog mDialog;

    //Language CHS
    public static final String RationaleTitle_cn = "应用需要获取权限";
    public static final String RationaleMessage_cn  = "权限申请失败，这可能会影响部分功能的使用，请您到设置页面手动授权。";
    public static final String RationaleOK_cn  = "好，去设置";
    public static final String RationaleCancel_cn = "取消";

    //Language CHT
    public static final String RationaleTitle_tw = "應用需要獲取權限";
    public static final String RationaleMessage_tw  = "權限申請失敗，這可能會影響部分功能的使用，請您到設置頁面手動授權。";
    public static final String RationaleOK_tw  = "好，去設置";
    public static final String RationaleCancel_tw = "取消";

    //Language English
    public static final String RationaleTitle_en = "Permission denied";
    /**
     * The English message matches RationaleDialog's English message word for word, so English
     * users see the same text in both dialogs.
     */
    public static final String RationaleMessage_en  = "You have rejected us for authorization, would you please authorize, otherwise the function to use!";
    public static final String RationaleOK_en  = "RESUME";
    public static final String RationaleCancel_en = "CANCEL";


    SettingDialog(@NonNull Context context, @NonNull SettingService settingService) {
        String vTitle;
        String vMsg;
        String vOkBtn;
        String vCancelBtn;
        Locale locale = GWCoreUtils.getSystemLanguage();
        // Only exact zh_CN and zh_TW locales select the Chinese texts; any other locale, zh_HK
        // included, uses English.
        if(locale.equals(Locale.SIMPLIFIED_CHINESE))
        {
            vTitle = RationaleTitle_cn;
            vMsg = RationaleMessage_cn;
            vOkBtn = RationaleOK_cn;
            vCancelBtn = RationaleCancel_cn;

        }else if (locale.equals(Locale.TRADITIONAL_CHINESE))
        {
            vTitle = RationaleTitle_tw;
            vMsg = RationaleMessage_tw;
            vOkBtn = RationaleOK_tw;
            vCancelBtn = RationaleCancel_tw;
        }else
        {
            vTitle = RationaleTitle_en;
            vMsg = RationaleMessage_en;
            vOkBtn = RationaleOK_en;
            vCancelBtn = RationaleCancel_en;
        }
        mDialog = new MaterialDialog(context)
                .setTitle(vTitle)
                .setMessage(vMsg)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(vOkBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button hands control to the SettingService, which receives
                        // execute().
                        mSettingService.execute();
                    }
                })
                .setNegativeButton(vCancelBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSettingService.cancel();
                    }
                });
        // Assigned after the listeners are built, which works because clicks can only happen once
        // show() has been called.
        this.mSettingService = settingService;
    }

    /**
     * Each call shows the same dialog instance built in the constructor.
     */
    public void show() {
        mDialog.show();
    }
}
