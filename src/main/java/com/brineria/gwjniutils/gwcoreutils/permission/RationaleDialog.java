/*
 * Builds a permission-rationale dialog that asks the user to grant permissions again. The dialog's
 * text is chosen by system locale from three fixed string sets. The positive button calls resume()
 * on the supplied Rationale, and the negative button calls cancel(). Callers create it in this
 * package and then call show().
 */
package com.brineria.gwjniutils.gwcoreutils.permission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.Locale;

/**
 * Rationale dialog.
 */
public class RationaleDialog {

    /**
     * Read inside the button listeners when they are clicked, not when they are built.
     */
    private Rationale mRationale;
    MaterialDialog mDialog;
    //Language CHS
    public static final String RationaleTitle_cn = "应用需要获取权限";
    public static final String RationaleMessage_cn  = "你拒绝了部分权限的申请，是否要重新启用权限？\n拒绝授权可能会导致部分应用功能不可用";
    public static final String RationaleOK_cn  = "重新授权";
    public static final String RationaleCancel_cn = "取消";

    //Language CHT
    public static final String RationaleTitle_tw = "應用需要獲取權限";
    public static final String RationaleMessage_tw  = "你拒絕了部分權限的申請，是否要重新啟用權限？\n拒絕授權可能會導致部分應用功能不可用";
    public static final String RationaleOK_tw  = "重新授權";
    public static final String RationaleCancel_tw = "取消";

    //Language English
    public static final String RationaleTitle_en = "Permission denied";
    public static final String RationaleMessage_en  = "You have rejected us for authorization, would you please authorize, otherwise the function to use!";
    public static final String RationaleOK_en  = "RESUME";
    public static final String RationaleCancel_en = "CANCEL";

    /**
     * Package-private, so only code in this permission package can create the dialog.
     */
    RationaleDialog(@NonNull Context context, @NonNull Rationale rationale) {

        String vTitle;
        String vMsg;
        String vOkBtn;
        String vCancelBtn;
        Locale locale = GWCoreUtils.getSystemLanguage();
        // Locale.equals compares language, country and variant, so only zh_CN and zh_TW match
        // exactly. A locale such as zh_HK, or plain zh, falls through to the English texts.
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

        // The dialog is built once here; show() only displays this instance.
        mDialog = new MaterialDialog(context)
                .setTitle(vTitle)
                .setMessage(vMsg)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(vOkBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRationale.resume();
                    }
                })
                .setNegativeButton(vCancelBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRationale.cancel();
                    }
                });

        // It is assigned after the listeners are created, but clicks can only happen after show(),
        // so the field is set by then.
        this.mRationale = rationale;
    }

    public void show() {
        mDialog.show();
    }
}
