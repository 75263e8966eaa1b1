/*
 * Shows the user's happy coin balance, up to three action tiles and a rule link. On each resume
 * the locally stored total for the current user is shown, and a network request replaces it when
 * that request succeeds. Two config flags, read once in initUI, choose which of four tile layouts
 * is used and what each tile's click does. The detail tile appears in every layout. Rule and
 * detail pages open through the hall API's event web activity. Recharge opens either an
 * agent-contact dialog, when any contact is configured, or the pay activity. The header is sized
 * to the screen width before the views are set up.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtils;

public class MyHappyCoinActivity extends BaseActivity {
    private TextView tvHappyCoinNum;

    private static final String GUIZE_NAME = "规则";
    private static final String CHONGZHI_NAME = "充值";
    private static final String MINGXI_NAME = "明细";
    private static final String ZHUANZENG_NAME = "转赠";
    private RelativeLayout rlHeader;


    /**
     * Both page URLs are built once, when the class loads, from the pay base URL.
     */
    private static final String GUIZE_URL = RequestUtils.getHappyCoinPayUrl() + "/static/rule.html";
    private static final String MINGXI_URL = RequestUtils.getHappyCoinPayUrl() + "/static/detail.html";

    private RelativeLayout rlInner1, rlInner2, rlInner3;
    private TextView tvItem1, tvItem2, tvItem3;
    private ImageView ivItem1, ivItem2, ivItem3;
    private View line2;

    /**
     * Read from the number view's initial paint in initUI; setHappyCoin scales from it, so initUI
     * must run before any call to setHappyCoin.
     */
    private float baseTextSize = 0;
    /**
     * The true defaults are always overwritten by config values in initUI.
     */
    private boolean showPay = true;
    private boolean showGive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_happy_coin);
        resetHeaderSize();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHappyCoin();
        // The cached total is turned into a string by concatenation and shown right away, while
        // the request started above may overwrite it later.
        String alreadyGit = ProfileConfigUtils.getInstance().getHappyCoinNumberTotal(ProfileManager.getInstance().getUserProfile().getUserId()) + "";
        setHappyCoin(alreadyGit);
    }

    private void getHappyCoin() {
        ProfileRequestManager.getHappyCoin(new ProfileRequestManager.GetHappyCoinNumListener() {
            @Override
            public void onResult(boolean successed, String total, String cangive) {
                // Failures and errors are only logged, so the cached value stays on screen.
                if (successed) {
                    LogUtil.d("HMTian_getHappyCoin->total = " + total + " &cangive = " + cangive);
                    setHappyCoin(total);
                }
            }

            @Override
            public void onError() {
                LogUtil.d("thm getHappyCoin onError");
            }
        }, getRequestTag());
    }

    private void setHappyCoin(final String total) {
        // A null or empty total leaves the displayed number unchanged.
        if (!TextUtils.isEmpty(total)) {
            int len = total.length();
            float textSize = baseTextSize;
            // Totals of 7 to 9 characters shrink the font to fit about six characters of width.
            // For example, a base of 48 px with 8 characters gives 48*6/8 = 36 px. Lengths of 10
            // or more keep the base size.
            if (len > 6 && len < 10) {
                textSize = baseTextSize * 6 / len;
            }
            LogUtil.d("thmtextSize = " + baseTextSize + " &setSize = " + textSize);
            // Sets the paint size directly in pixels, not through setTextSize.
            tvHappyCoinNum.getPaint().setTextSize(textSize);
            String setNum = total;
            // Drops a trailing ".0" only when the string is longer than 3 characters: "12.0"
            // becomes "12", but "1.0" stays as it is.
            if (total.endsWith(".0") && total.length() > 3) {
                setNum = total.substring(0, total.length() - 2);
            }

            tvHappyCoinNum.setText(setNum);
        }
    }

    /**
     * 设置header大小
     */
    private void resetHeaderSize() {
        int windowWidth = Utils.displayMetrics().widthPixels;
        rlHeader = (RelativeLayout) findViewById(R.id.header);
        ViewGroup.LayoutParams layoutParams = rlHeader.getLayoutParams();
        layoutParams.width = windowWidth;
        // Keeps a 720:363 width-to-height ratio; for example, a 1080 px wide screen gives
        // 1080*363/720 = 544 px after integer division.
        layoutParams.height = windowWidth * 363 / 720;
        rlHeader.setLayoutParams(layoutParams);
    }

    /** * 初始化界面 * */
    private void initUI() {
        // The flags are read once per creation, so a config change shows only after the activity
        // is created again.
        showPay = ProfileConfigUtils.getInstance().getHappyCoinPayShow();
        showGive = ProfileConfigUtils.getInstance().getHappyCoinGiveShow();
        findViews();
        findViewById(R.id.tv_rule).setOnClickListener(onClickListener);
        findViewById(R.id.ll_back).setOnClickListener(onClickListener);
        findViewById(R.id.ibtn_back).setOnClickListener(onClickListener);
        // The four flag combinations map to the four layout methods; the divider line2 is hidden
        // only when both flags are off.
        if (showGive) {
            if (showPay) {
                allShow();
                line2.setVisibility(View.VISIBLE);
            } else {
                onlyShowGive();
                line2.setVisibility(View.VISIBLE);

            }
        } else if (showPay) {
            onlyShowPay();
            line2.setVisibility(View.VISIBLE);
        } else {
            allHide();
            line2.setVisibility(View.GONE);
        }
        // The number view is looked up here, so baseTextSize is captured before the first
        // setHappyCoin call in onResume.
        tvHappyCoinNum = (TextView) findViewById(R.id.tv_happy_coin_num);
        baseTextSize = tvHappyCoinNum.getPaint().getTextSize();
    }

    private void findViews() {
        line2 = findViewById(R.id.view_line2);
        tvItem1 = (TextView) findViewById(R.id.tv_item1);
        tvItem2 = (TextView) findViewById(R.id.tv_item2);
        tvItem3 = (TextView) findViewById(R.id.tv_item3);
        ivItem1 = (ImageView) findViewById(R.id.iv_item1);
        ivItem2 = (ImageView) findViewById(R.id.iv_item2);
        ivItem3 = (ImageView) findViewById(R.id.iv_item3);
        rlInner1 = (RelativeLayout) findViewById(R.id.rl_item1_inner);
        rlInner2 = (RelativeLayout) findViewById(R.id.rl_item2_inner);
        rlInner3 = (RelativeLayout) findViewById(R.id.rl_item3_inner);
    }

    private void allHide() {
        // Only tile 1 is shown, as the detail tile; tiles 2 and 3 get empty click listeners.
        rlInner1.setVisibility(View.VISIBLE);
        rlInner2.setVisibility(View.GONE);
        rlInner3.setVisibility(View.GONE);
        tvItem1.setText(MINGXI_NAME);
        ivItem1.setImageResource(R.drawable.happy_coin_detail);

        findViewById(R.id.rl_item1_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.detail.click");
                showH5(MINGXI_URL, MINGXI_NAME);
            }
        });
        findViewById(R.id.rl_item2_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.rl_item3_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void onlyShowPay() {
        rlInner1.setVisibility(View.VISIBLE);
        rlInner2.setVisibility(View.VISIBLE);
        rlInner3.setVisibility(View.GONE);
        tvItem1.setText(CHONGZHI_NAME);
        tvItem2.setText(MINGXI_NAME);
        ivItem1.setImageResource(R.drawable.happy_coin_pay);
        ivItem2.setImageResource(R.drawable.happy_coin_detail);
        // Tile 1 becomes recharge and tile 2 becomes detail; tile 3 is hidden and given an empty
        // listener.
        findViewById(R.id.rl_item1_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.recharge.click");

                if (needShowAgent()) {
                    showAgentDialog();
                } else {
                    // 充值
                    UIHelper.showHappyCoinPayActivity(mContext);
                }
            }
        });
        findViewById(R.id.rl_item3_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.rl_item2_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.detail.click");
                // 明细
                showH5(MINGXI_URL, MINGXI_NAME);
            }
        });
    }

    private void showAgentDialog() {
        // createDialog runs only when the dialog is built, and the dialog is shown only if
        // DialogUtil.needShowDialog approves this bean.
        DialogBean mDialog = new DialogBean(DialogBean.DialogType.HAPPYCOIN_AGENT_BUY,
                5, mContext, false) {
            @Override
            public Dialog createDialog() {
                Dialog dialog;
                String agentQQ = ProfileConfigUtils.getInstance().getHappyCoinAgentQQ();
                String agentWechat = ProfileConfigUtils.getInstance().getHappyCoinAgentWechat();
                StringBuffer sb = new StringBuffer();
                // With both contacts set, the text is the QQ contact, a newline, then the WeChat
                // contact; with one set, it is that one alone; with neither, the buffer stays
                // empty.
                if (TextUtils.isEmpty(agentQQ)) {
                    if (!TextUtils.isEmpty(agentWechat))
                        sb.append(agentWechat);
                } else if (!TextUtils.isEmpty(agentWechat)) {
                    sb.append(agentQQ).append("\n").append(agentWechat);

                } else {
                    sb.append(agentQQ);
                }
                HallAlertDialog.Builder builder = new HallAlertDialog.Builder(mContext);
                dialog = builder.setDescription(sb).setDescriptionGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOutsideListener(new HallAlertDialog.OnTouchOutsideListener() {
                            @Override
                            public void onTouchOutside() {

                            }
                        })
                        .create();

                return dialog;
            }
        };
        if (DialogUtil.needShowDialog(mDialog)) {
            mDialog.showDialog();
        }
    }

    /**
     * Returns true when the two contact strings joined together are non-empty, that is, when at
     * least one of them has text; the recharge click uses this to choose the dialog over the pay
     * activity.
     */
    private boolean needShowAgent() {
        String agentQQ = ProfileConfigUtils.getInstance().getHappyCoinAgentQQ();
        String agentWechat = ProfileConfigUtils.getInstance().getHappyCoinAgentWechat();
        String getAgentInfo = agentQQ + agentWechat;
        LogUtil.d("uihelperthmgetAgentInfo agentinfo = " + getAgentInfo);
        if (TextUtils.isEmpty(getAgentInfo)) {
            return false;
        }
        return true;
    }

    /**
     * Tile 1 becomes transfer and opens step one of giving coins; tile 2 becomes detail; tile 3 is
     * hidden.
     */
    private void onlyShowGive() {
        rlInner1.setVisibility(View.VISIBLE);
        rlInner2.setVisibility(View.VISIBLE);
        rlInner3.setVisibility(View.GONE);
        tvItem1.setText(ZHUANZENG_NAME);
        tvItem2.setText(MINGXI_NAME);
        ivItem1.setImageResource(R.drawable.happy_coin_give);
        ivItem2.setImageResource(R.drawable.happy_coin_detail);
        findViewById(R.id.rl_item2_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.detail.click");

                // 明细
                showH5(MINGXI_URL, MINGXI_NAME);
            }
        });
        findViewById(R.id.rl_item1_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.give.click");

                // 转赠步骤一
                UIHelper.showGiveHappyCoinStep1(mContext);
            }
        });
        findViewById(R.id.rl_item3_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * All three tiles are shown in the order transfer, recharge, detail; the recharge tile uses
     * the same agent-or-pay choice as in onlyShowPay.
     */
    private void allShow() {
        rlInner1.setVisibility(View.VISIBLE);
        rlInner2.setVisibility(View.VISIBLE);
        rlInner3.setVisibility(View.VISIBLE);
        tvItem1.setText(ZHUANZENG_NAME);
        tvItem2.setText(CHONGZHI_NAME);
        tvItem3.setText(MINGXI_NAME);
        ivItem1.setImageResource(R.drawable.happy_coin_give);
        ivItem2.setImageResource(R.drawable.happy_coin_pay);
        ivItem3.setImageResource(R.drawable.happy_coin_detail);
        findViewById(R.id.rl_item1_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.give.click");

                // 转赠按钮
                UIHelper.showGiveHappyCoinStep1(mContext);
            }
        });
        findViewById(R.id.rl_item2_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.recharge.click");

                // 充值按钮
                if (needShowAgent()) {
                    showAgentDialog();
                } else {
                    // 充值
                    UIHelper.showHappyCoinPayActivity(mContext);
                }

            }
        });
        findViewById(R.id.rl_item3_outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("me.happycoin.detail.click");

                // 明细
                showH5(MINGXI_URL, MINGXI_NAME);
            }
        });
        findViewById(R.id.ll_back).setOnClickListener(onClickListener);
        findViewById(R.id.ibtn_back).setOnClickListener(onClickListener);
    }

    /**
     * A single listener serves the rule link and both back controls; clicks from any other view
     * are ignored.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // 规则
            if (id == R.id.tv_rule) {
                EventUtil.onEvent("me.happycoin.rule.click");
                showH5(GUIZE_URL, GUIZE_NAME);

            } else if (id == R.id.ibtn_back || id == R.id.ll_back) {
                finish();
            }

        }
    };

    /**
     * Every web page goes through the hall API's event web activity, with the name as its title.
     */
    private void showH5(String url, String name) {
        ApiManager.getHallApi().showEventWebActivity(mContext, url, name);
    }

    /**
     * Finishes without setting a result, unlike the gift list screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
