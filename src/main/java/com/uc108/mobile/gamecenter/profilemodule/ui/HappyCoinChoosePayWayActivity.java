/*
 * The happy-coin version of the coin pay step: it sets the kind to happycoin and formats the goods
 * text.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

/**
 * The pay-way step of a happy-coin top-up.
 */
public class HappyCoinChoosePayWayActivity extends CoinChoosePayWayActivity {

    @Override
    String getKind() {
        return "happycoin";
    }

    @Override
    String getGoodsText(int money, double number) {
        // String.valueOf(100.0) gives "100.0" and the regex drops the trailing ".0", so 10 yuan
        // shows "100个欢乐币：10元"; 12.5 stays "12.5".
        return String.valueOf(number).replaceAll("\\.0$", "") + "个欢乐币：" + money + "元";
    }
}
