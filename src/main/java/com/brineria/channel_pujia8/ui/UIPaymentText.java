/*
 * Holds the fixed display strings for the payment dialog and its rows in simplified Chinese,
 * traditional Chinese and English, with the suffix naming the language group. UIPaymentDialog
 * takes the title and cancel text from here, and UIPayListAdapter takes the method labels, each
 * chosen by the system locale's country.
 */
package com.brineria.channel_pujia8.ui;

/**
 *  Language resources of payment module on Android
 */
public class UIPaymentText {

    // Rationale
    public static final String RationaleTitle_tw     = "請選擇支付方式";
    public static final String RationaleTitle_cn     = "请选择支付方式";
    public static final String RationaleTitle_en     = "Choose payment method";
    public static final String RationaleCancel_cn    = "返回";
    public static final String RationaleCancel_tw    = "返回";
    public static final String RationaleCancel_en    = "CANCEL";


    // Payment Method Option
    public static final String PaymentMethod_Alipay_cn       = "支付宝";
    public static final String PaymentMethod_Alipay_tw       = "支付寶"; // tw & hk & mo
    /**
     * The English labels are used for any country outside CN, TW, HK and MO.
     */
    public static final String PaymentMethod_Alipay_en       = "ALIPAY";


    public static final String PaymentMethod_Wxpay_cn        = "微信支付";
    public static final String PaymentMethod_Wxpay_tw        = "微信支付"; // tw & hk & mo
    public static final String PaymentMethod_Wxpay_en        = "WECHAT PAY";

    public static final String PaymentMethod_Paypal_cn       = "PAYPAL支付";
    public static final String PaymentMethod_Paypal_tw       = "PAYPAL支付"; // tw & hk & mo
    /**
     * The lookups in UIPayListAdapter show this English PayPal label in every locale.
     */
    public static final String PaymentMethod_Paypal_en       = "PAYPAL";
}
