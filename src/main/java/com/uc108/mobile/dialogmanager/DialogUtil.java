/*
 * Keeps two static lists, one of beans whose dialogs are showing and one of beans waiting for a
 * turn, both guarded by the class lock. A caller asks needShowDialog and, on true, calls
 * showDialog on the bean, which registers itself through onShow. When the dialog's window
 * detaches, onDismissed promotes the most important waiting bean. dialogDismiss and
 * dialogDismissDelay close dialogs by type.
 */
package com.uc108.mobile.dialogmanager;

import android.app.Activity;

import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog queue: one dialog of a type at a time; a dialog shows over the showing ones
 * only when it is more important (lower priority number); else it waits if its bean asks to,
 * and is shown when the dialogs before it are gone.
 */
public class DialogUtil {

    private static final List<DialogBean> sShowing = new ArrayList<>();
    private static final List<DialogBean> sWaiting = new ArrayList<>();

    /** Whether the caller should show the bean now (then it calls bean.showDialog()). */
    public static synchronized boolean needShowDialog(DialogBean bean) {
        // Entries whose dialog is missing or no longer showing, or whose screen is gone, are
        // removed first so that stale entries block nothing.
        for (DialogBean showing : new ArrayList<>(sShowing)) {
            if (showing.getDialog() == null || !showing.getDialog().isShowing() || isGone(showing)) {
                sShowing.remove(showing);
            }
        }
        // canShow needs a lower priority number than every showing dialog, and stays true when
        // none is showing. Example: with priorities 2 and 5 showing, a bean of priority 1 shows
        // and one of priority 3 does not.
        boolean canShow = true;
        for (DialogBean showing : sShowing) {
            if (showing.getType() == bean.getType()) {
                return false;
            }
            canShow &= bean.getPriority() < showing.getPriority();
        }
        // A bean that cannot show is queued only if it asks to wait and no bean of its type is
        // already waiting; otherwise it is dropped and the caller gets false.
        if (!canShow && bean.isWaitInQueue()) {
            for (DialogBean waiting : sWaiting) {
                if (waiting.getType() == bean.getType()) {
                    return false;
                }
            }
            sWaiting.add(bean);
        }
        return canShow;
    }

    /** Dismisses the showing dialog of that type and drops a waiting one. */
    public static void dialogDismiss(DialogBean.DialogType type) {
        List<DialogBean> beans;
        synchronized (DialogUtil.class) {
            // Beans in sShowing always have a dialog, since onShow runs only after createDialog
            // has returned one.
            beans = new ArrayList<>(sShowing);
            for (DialogBean waiting : new ArrayList<>(sWaiting)) {
                if (waiting.getType() == type) {
                    sWaiting.remove(waiting);
                }
            }
        }
        // Dismissal runs after the lock is released.
        for (DialogBean bean : beans) {
            if (bean.getType() == type && bean.getDialog().isShowing()) {
                bean.getDialog().dismiss();
            }
        }
    }

    /** dialogDismiss half a second later (for a dialog that has just started a screen). */
    public static void dialogDismissDelay(final DialogBean.DialogType type) {
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogDismiss(type);
            }
        }, 500);
    }

    public static synchronized void onShow(DialogBean bean) {
        sShowing.add(bean);
    }

    /** Called when a bean's dialog is gone: the most important waiting bean that may show, shows. */
    public static void onDismissed(DialogBean bean) {
        DialogBean next = null;
        synchronized (DialogUtil.class) {
            sShowing.remove(bean);
            // Ties keep the bean queued first, because the comparison is strict.
            for (DialogBean waiting : new ArrayList<>(sWaiting)) {
                if (isGone(waiting)) {
                    sWaiting.remove(waiting);
                } else if (next == null || waiting.getPriority() < next.getPriority()) {
                    next = waiting;
                }
            }
            if (next != null) {
                sWaiting.remove(next);
                // The chosen bean is checked again: if it still cannot show, needShowDialog puts
                // it back in the queue, and if a dialog of its type is showing, it is dropped.
                if (!needShowDialog(next)) {
                    return;
                }
            }
        }
        if (next != null) {
            next.showDialog();
        }
    }

    /** The bean's screen is closing or closed, or belongs to an app instance that has ended. */
    private static boolean isGone(DialogBean bean) {
        // Contexts that are not Activities never count as gone.
        if (!(bean.getContext() instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) bean.getContext();
        return activity.isFinishing() || activity.isDestroyed()
                || activity.getApplication() != CtGlobalDataCenter.applicationContext;
    }
}
