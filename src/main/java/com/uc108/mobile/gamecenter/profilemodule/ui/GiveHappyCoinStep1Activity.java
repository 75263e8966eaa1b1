/*
 * Lets the user give happy coins. onCreate connects the give button to
 * ProfileRequestManager.giveHappyCoin with the text of the two fields, and at the same time asks
 * getHappyCoin for the amount that may be given. The two requests are independent, so the give
 * button works before the amount has loaded.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;

/**
 * Giving happy coins: shows how many may be given, takes the other user's id and the number, and
 * asks the server to give them.
 */
public class GiveHappyCoinStep1Activity extends BaseActivity {

    private TextView mTvCanGive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_happy_coin);
        mTvCanGive = (TextView) findViewById(R.id.tv_can_give);
        final EditText etTo = (EditText) findViewById(R.id.et_give_to);
        final EditText etNumber = (EditText) findViewById(R.id.et_give_number);
        findViewById(R.id.btn_give).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read when the button is clicked and sent as typed, even when
                // empty; the number stays a string here.
                ProfileRequestManager.giveHappyCoin(etTo.getText().toString(), etNumber.getText().toString(),
                        new ProfileRequestManager.GiveHappyCoinListener() {
                            @Override
                            public void onResult(boolean succeed, String msg) {
                                // On success a fixed text is shown and the screen closes; on a
                                // refusal the server's message is shown.
                                ToastUtils.showToastNoRepeat(succeed ? "转赠成功" : msg);
                                if (succeed) {
                                    finish();
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed request leaves the screen open, so the user can press
                                // the button again.
                                ToastUtils.showToastNoRepeat("网络异常，请重试");
                            }
                        }, getRequestTag());
            }
        });
        // Besides showing the amount, this call caches the total and the happy-coin settings in
        // ProfileConfigUtils.
        ProfileRequestManager.getHappyCoin(new ProfileRequestManager.GetHappyCoinNumListener() {
            @Override
            public void onResult(boolean succeed, String total, String canGive) {
                if (succeed) {
                    mTvCanGive.setText("可转赠欢乐币：" + canGive);
                }
            }

            // Errors are ignored, so the label keeps the text the layout gives it.
            @Override
            public void onError() {
            }
        }, getRequestTag());
    }
}
