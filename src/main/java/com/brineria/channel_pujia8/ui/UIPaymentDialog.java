/*
 * Shows a dialog listing the enabled payment methods and turns the user's action into one ok or
 * cancel callback, followed by a dismiss callback. The constructor picks the title and cancel text
 * from the system locale's country. createPaymentMethodDialog builds a new UIPayListAdapter each
 * time; with no enabled method it calls event_cancel at once and shows nothing.
 * mPaymentMethodDialogClicked, reset on every call, lets the dismiss listener tell a back key or
 * outside touch apart from a row or button click.
 */
package com.brineria.channel_pujia8.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brineria.channel_pujia8.payment.GCallbackHandler;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;
import com.brineria.gwjniutils.gwcoreutils.ui.MaterialDialog;

import java.util.Locale;

/**
 * Payment menu on Android
 */
public class UIPaymentDialog {

    private boolean mPaymentMethodDialogClicked = false;

    private boolean mEnableAlipay = false;
    private boolean mEnableWxpay = false;
    private boolean mEnablePaypal = false;
    BaseAdapter adapter;
    String vTitle = "";
    String vCancelBtn = UIPaymentText.RationaleCancel_en;
    /**
     * Holds the type of the last clicked row; it stays REQUEST_TYPE_NONE until a row is clicked.
     */
    int CurrentPayMethod = UIPayListAdapter.REQUEST_TYPE_NONE;
    public UIPaymentDialog(boolean enableAlipay, boolean enableWxpay){
        mEnableAlipay = enableAlipay;
        mEnableWxpay = enableWxpay;

        // Country picks the strings: CN gets simplified Chinese, TW, HK and MO get traditional
        // Chinese, and any other country gets English.
        Locale locale = GWCoreUtils.getSystemLanguage();
        // CN
        if(locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())){
            vTitle = UIPaymentText.RationaleTitle_cn;
            vCancelBtn = UIPaymentText.RationaleCancel_cn;
        }
        // TW
        else if(locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())){
            vTitle = UIPaymentText.RationaleTitle_tw;
            vCancelBtn = UIPaymentText.RationaleCancel_tw;
        }
        // HK
        else if(locale.getCountry().equals("HK")){
            vTitle = UIPaymentText.RationaleTitle_tw;
            vCancelBtn = UIPaymentText.RationaleCancel_tw;
        }
        // MO
        else if(locale.getCountry().equals("MO")){
            vTitle = UIPaymentText.RationaleTitle_tw;
            vCancelBtn = UIPaymentText.RationaleCancel_tw;
        }
        // TW
        else if(locale.getCountry().equals(Locale.TAIWAN.getCountry())){
            vTitle = UIPaymentText.RationaleTitle_tw;
            vCancelBtn = UIPaymentText.RationaleCancel_tw;
        }
        // EN
        else{
            vTitle = UIPaymentText.RationaleTitle_en;
            vCancelBtn = UIPaymentText.RationaleCancel_en;
        }
    }

    public void createPaymentMethodDialog(final Activity activity,
                                          final GCallbackHandler event_ok,
                                          final GCallbackHandler event_cancel,
                                          final GCallbackHandler onDialogDismissCallback){

        mPaymentMethodDialogClicked = false;
        adapter = new UIPayListAdapter(activity, mEnableAlipay, mEnableWxpay);
        // With both methods disabled the adapter has no rows, so event_cancel receives
        // REQUEST_TYPE_NONE and no dialog is created.
        if(adapter.getCount() == 0){
            if(event_cancel != null)
                event_cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
        }else{
            final MaterialDialog dialog = new MaterialDialog(activity)
                    .setTitle(vTitle);
            final ListView listView = new ListView(activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The flag is set before dismiss() so the dismiss listener does not also
                    // report a cancel.
                    mPaymentMethodDialogClicked = true;
                    CurrentPayMethod = ((UIPayListAdapter)adapter).getItemPaymentMethod(position);
                    dialog.dismiss();
                    if(event_ok != null)
                        event_ok.Execute(CurrentPayMethod);
                    adapter = null;
                }
            });

            dialog.setNegativeButton(vCancelBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel runs before dismiss(); the flag stops onDismiss from sending a second
                    // cancel.
                    mPaymentMethodDialogClicked = true;
                    if(event_cancel != null)
                        event_cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                    dialog.dismiss();
                    adapter = null;
                }
            });
            // A touch outside dismisses without a click, which onDismiss reports as a cancel.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage("")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // <- back key/ touch outside
                            if(!mPaymentMethodDialogClicked){
                                mPaymentMethodDialogClicked = true;
                                if(event_cancel != null)
                                    event_cancel.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                            }
                            dialog.dismiss();
                            // Runs after every dismissal, after a choice or a cancel, and always
                            // receives REQUEST_TYPE_NONE.
                            if(onDialogDismissCallback != null)
                                onDialogDismissCallback.Execute(UIPayListAdapter.REQUEST_TYPE_NONE);
                            adapter = null;
                        }
                    }).setContentView(listView);
            dialog.show();
        }
    }
}
