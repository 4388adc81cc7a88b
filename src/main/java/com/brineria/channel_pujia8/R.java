package com.brineria.channel_pujia8;

public final class R {
    public static final class drawable {
        public static final int g_icon_alipay = 2131099750;
        public static final int g_icon_wxpay = 2131099751;
    }
    public static final class id {
        public static final int list_item_icon = 2131165274;
        public static final int list_item_info = 2131165275;
    }
    public static final class layout {
        public static final int paylayout = 2131296312;
    }
    public static final class string {
        public static final int app_name = 2131427360;
    }
}
