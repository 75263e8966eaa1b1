/*
 * Stand-in for the UC (九游) game SDK, which is not served: a sign-in and billing service. It
 * delivers its events by number to the receiver's @Subscribe methods, as the SDK does.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UCGameSdk {

    public static final int INIT_SUCC = 1, INIT_FAILED = 2, PAY_SUCC = 7, PAY_FAILED = 8, EXIT = 15, EXIT_CANCELED = 16;

    private static UCGameSdk sInstance;
    private static boolean sPaid;

    private final List<SDKEventReceiver> mReceivers = new ArrayList<>();
    private boolean mInited;
    private SDKParams mLastPay;

    public static synchronized UCGameSdk defaultSdk() {
        if (sInstance == null) {
            sInstance = new UCGameSdk();
        }
        return sInstance;
    }

    /** Billing is not here: payments fail unless a test's own call sets them paid. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public SDKParams getLastPayParams() {
        return mLastPay;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo info = (ParamInfo) params.get("gameParams");
        mInited = info != null && info.getGameId() > 0;
        if (mInited) {
            post(INIT_SUCC);
        } else {
            post(INIT_FAILED, "invalid game id");
        }
    }

    /**
     * Unlike the real SDK, no payment screen opens and nothing is charged; the outcome comes only
     * from setPaidForTest, and the params are kept for getLastPayParams.
     */
    public void pay(Activity activity, SDKParams params) {
        mLastPay = params;
        if (sPaid) {
            post(PAY_SUCC, new Bundle());
        } else {
            post(PAY_FAILED, "unpaid");
        }
    }

    /** Asks the player, and answers confirm (15) or cancel (16). */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!mInited) {
            throw new AliNotInitException();
        }
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(EXIT, "");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(EXIT_CANCELED, "");
                    }
                }).setCancelable(false).show();
    }

    private void post(final int event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<>(mReceivers)) {
                    if (receiver == null) {
                        continue;
                    }
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe != null && subscribe.event() == event) {
                            try {
                                method.setAccessible(true);
                                method.invoke(receiver, args);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
