package com.brineria.channel_pujia8.data;

/**
 * The channel's settings, deserialised from the asset gamepayConf.json.
 */
public class QAndroidConfigFile {
	/**
	 * Field names must match the JSON keys exactly, since Gson maps fields by name.
	 */
	public String ALIPAY_APP_ID;
	public String WXPAY_APP_ID;
	public String SUB_CHANNEL_ID;
	public boolean ACTIVE_ALIPAY;
	public boolean ACTIVE_WXPAY;
}
