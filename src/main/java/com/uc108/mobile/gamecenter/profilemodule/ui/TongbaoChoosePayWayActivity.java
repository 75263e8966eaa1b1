/*
 * Supplies the two hooks of the coin pay-way screen for tongbao: its kind string and its goods
 * line. For example, 500.0 tongbao for 5 yuan gives "500通宝：5元", with any fraction of the amount
 * dropped by the int cast.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

/**
 * The pay-way step of a tongbao top-up.
 */
public class TongbaoChoosePayWayActivity extends CoinChoosePayWayActivity {

    @Override
    String getKind() {
        return "tongbao";
    }

    @Override
    String getGoodsText(int money, double number) {
        return (int) number + "通宝：" + money + "元";
    }
}
