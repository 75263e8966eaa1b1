package com.uc108.mobile.ctlbs_amap;

public final class R {
    public static final class drawable {
        public static final int start_location_textview=0x7f020472;
    }
    public static final class id {

        public static final int comment_TextView=0x7f0f0764;
        public static final int main_LinearLayout=0x7f0f0762;
        public static final int other_RelativeLayout=0x7f0f0761;
        public static final int start_location_textview=0x7f0f0766;
        public static final int tishi_LinearLayout=0x7f0f0765;
        public static final int title_TextView=0x7f0f0763;
    }
    public static final class layout {
        public static final int system_location=0x7f0401e7;

    }
}
