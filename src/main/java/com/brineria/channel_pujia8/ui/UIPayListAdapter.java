/*
 * Supplies the rows of the payment-method list, one row per enabled method, Alipay first and
 * WeChat Pay second. Two parallel lists keep each row's key text and request type at the same
 * index. getView uses the type to pick the icon and a label chosen by the system locale's country,
 * and getItemPaymentMethod turns a clicked position into a REQUEST_TYPE value.
 */
package com.brineria.channel_pujia8.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.channel_pujia8.R;
import com.brineria.gwjniutils.gwcoreutils.GWCoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Adapter of Pay menu ListView on Android
 */
public class UIPayListAdapter extends BaseAdapter {
    /**
     * Request types passed to the dialog callbacks; NONE marks cancel or no choice, and PAYPAL has
     * a label but no list row.
     */
    public static final int REQUEST_TYPE_NONE = -1;
    public static final int REQUEST_TYPE_ALIPAY = 0;
    public static final int REQUEST_TYPE_WXPAY = 1;
    public static final int REQUEST_TYPE_PAYPAL = 2;
    private List<String> mCurrentTexts;
    private List<Integer> mCurrentPaymentmethod;
    private boolean mActiveAlipay = true;
    private boolean mActiveWxpay = true;
    private Context mContext;
    /**
     * Paired by index with mPaymethodIDArr, so entry 0 is Alipay and entry 1 is WeChat Pay in both
     * arrays.
     */
    final String[] mPaymethodArr = new String[]{
            "ALIPAY",
            "WXPAY",
    };
    final int[] mPaymethodIDArr = new int[]{
            REQUEST_TYPE_ALIPAY,
            REQUEST_TYPE_WXPAY
    };

    public UIPayListAdapter(Context context, boolean activeAlipay, boolean activeWxpay){
        mCurrentTexts = new ArrayList<>();
        mCurrentPaymentmethod = new ArrayList<>();
        mContext = context;
        mActiveAlipay = activeAlipay;
        mActiveWxpay = activeWxpay;

        mCurrentTexts = new ArrayList<>();
        mCurrentPaymentmethod = new ArrayList<>();
        // Appends in a fixed order. With both methods active the rows are types [0, 1]; with only
        // WeChat Pay there is one row, and position 0 maps to type 1.
        if(activeAlipay){
            mCurrentTexts.add(mPaymethodArr[0]);
            mCurrentPaymentmethod.add(mPaymethodIDArr[0]);
        }
        if(activeWxpay){
            mCurrentTexts.add(mPaymethodArr[1]);
            mCurrentPaymentmethod.add(mPaymethodIDArr[1]);
        }
    }

    /**
     * Chooses simplified Chinese for CN, traditional Chinese for TW, HK or MO, and English
     * otherwise; PayPal always gets the English label, and an unknown type returns "NONE".
     */
    private String getPaymentBtnItemLocalized(int paymentMethod){
        Locale locale = GWCoreUtils.getSystemLanguage();
        String dstValue = "NONE";
        // CN
        if(locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())){
            if(paymentMethod == REQUEST_TYPE_ALIPAY){
                dstValue = UIPaymentText.PaymentMethod_Alipay_cn;
            }else if(paymentMethod == REQUEST_TYPE_WXPAY){
                dstValue = UIPaymentText.PaymentMethod_Wxpay_cn;
            }else if(paymentMethod == REQUEST_TYPE_PAYPAL){
                dstValue = UIPaymentText.PaymentMethod_Paypal_en;
            }
        }
        // TW HK MO
        else if(     locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())
                ||  locale.getCountry().equals("HK")
                ||  locale.getCountry().equals("MO"))
        {
            if(paymentMethod == REQUEST_TYPE_ALIPAY){
                dstValue = UIPaymentText.PaymentMethod_Alipay_tw;
            }else if(paymentMethod == REQUEST_TYPE_WXPAY){
                dstValue = UIPaymentText.PaymentMethod_Wxpay_tw;
            }else if(paymentMethod == REQUEST_TYPE_PAYPAL){
                dstValue = UIPaymentText.PaymentMethod_Paypal_en;
            }
        }
        // EN
        else{
            if(paymentMethod == REQUEST_TYPE_ALIPAY){
                dstValue = UIPaymentText.PaymentMethod_Alipay_en;
            }else if(paymentMethod == REQUEST_TYPE_WXPAY){
                dstValue = UIPaymentText.PaymentMethod_Wxpay_en;
            }else if(paymentMethod == REQUEST_TYPE_PAYPAL){
                dstValue = UIPaymentText.PaymentMethod_Paypal_en;
            }
        }
        return dstValue;
    }

    @Override
    public int getCount() {
        // Zero when both methods are disabled; otherwise the list size, which then holds one or
        // two rows.
        return (!mActiveAlipay && !mActiveWxpay) ? 0 : mCurrentTexts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the uppercase key text, not the localized label shown in the row.
        return mCurrentTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemPaymentMethod(int position){
        return mCurrentPaymentmethod.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.paylayout, null);
        ImageView iconIv = view.findViewById(R.id.list_item_icon);
        TextView iconTv = view.findViewById(R.id.list_item_info);
        if(getItemPaymentMethod(position) == REQUEST_TYPE_ALIPAY)
            iconIv.setImageResource(R.drawable.g_icon_alipay);
        else if(getItemPaymentMethod(position) == REQUEST_TYPE_WXPAY){
            iconIv.setImageResource(R.drawable.g_icon_wxpay);
        }
        // Both the icon and the label come from the request type, not from mCurrentTexts.
        iconTv.setText(getPaymentBtnItemLocalized(getItemPaymentMethod(position)));
        iconTv.setTextColor(Color.BLACK);
        return view;
    }
}
