/*
 * Lists the accounts that the user SDK has saved on the device and lets the user sign in with one,
 * add another or delete them. refresh rebuilds the row list from Ct108UserSdk and redraws
 * everything. It runs on each resume, on each edit-mode toggle, after each login attempt and after
 * each delete. The adapter gives the log-out layout to the last row only; every other row, the
 * add-account row included, shares one layout and one click handler. mIsEdit is copied into each
 * row when the row is built, so a toggle shows only once refresh runs.
 */
package com.uc108.mobile.gamecenter.accountmodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.LoginActivity;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.accountmodule.R;
import com.uc108.mobile.gamecenter.accountmodule.model.UserInfoBean;
import com.uc108.mobile.gamecenter.accountmodule.ui.viewholder.SwitchAccountExitViewHolder;
import com.uc108.mobile.gamecenter.accountmodule.ui.viewholder.SwitchAccountViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on the device: tap one to sign it in, "add account" to sign in another, edit
 * mode to delete saved accounts, and the log-out row at the foot.
 */
public class SwitchAccountActivity extends BaseActivity {

    /**
     * Passed to each account row's view holder, which calls it with that row's bean.
     */
    public interface OnDeleteAccountListener {
        void onDeleteButtonClicked(UserInfoBean userInfoBean);
    }

    /** The saved accounts, then the "add account" row, then the log-out row. */
    private final List<UserInfoBean> mUserInfoBeans = new ArrayList<>();
    private final AccountAdapter mAdapter = new AccountAdapter();
    private TextView mEditTextView;
    /**
     * While true, clicks on rows do nothing and the rows are built with isEdit set.
     */
    private boolean mIsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.accountRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mEditTextView = (TextView) findViewById(R.id.editTextView);
        mEditTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsEdit = !mIsEdit;
                mEditTextView.setText(mIsEdit ? R.string.account_edit_done : R.string.account_edit);
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up accounts saved or removed while another screen, such
        // as the login screen, was on top.
        refresh();
    }

    private void refresh() {
        mUserInfoBeans.clear();
        for (UserProfile account : Ct108UserSdk.getSavedAccounts()) {
            UserInfoBean bean = new UserInfoBean(account.UserId, account.UserName, account.Password);
            bean.nickName = account.NickName;
            bean.userPortrait = account.PortraitUrl;
            bean.sex = account.Sex;
            bean.isEdit = mIsEdit;
            mUserInfoBeans.add(bean);
        }
        // The add-account row keeps isEdit false even in edit mode, unlike the saved accounts and
        // the log-out row.
        mUserInfoBeans.add(new UserInfoBean(0, "", null));
        UserInfoBean exitBean = new UserInfoBean(0, "", null);
        exitBean.isEdit = mIsEdit;
        mUserInfoBeans.add(exitBean);
        mAdapter.notifyDataSetChanged();
    }

    private void onAccountClicked(UserInfoBean bean) {
        // && binds before ||, so this returns in edit mode, or when the row is the account already
        // signed in. The add-account row (id 0) never matches the second case.
        if (mIsEdit || bean.getUserId() != 0 && bean.getUserId() == UserDataCenter.getInstance().getUserID()) {
            return;
        }
        if (bean.getUserId() == 0) {
            ApiManager.getAccountApi().openLoginActivity(this, false);
        } else if (TextUtils.isEmpty(bean.getPassword())) {
            startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_USER_NAME, bean.getName()));
        } else {
            Ct108UserSdk.login(bean.getName(), bean.getPassword(), new Ct108UserSdk.Callback() {
                @Override
                public void onResult(boolean success, int code, String msg) {
                    if (!success) {
                        ToastUtils.showToast(msg, Toast.LENGTH_SHORT);
                    }
                    // Refreshing after either outcome redraws the rows for whichever account is
                    // now signed in.
                    refresh();
                }
            });
        }
    }

    private final OnDeleteAccountListener mOnDeleteAccountListener = new OnDeleteAccountListener() {
        @Override
        public void onDeleteButtonClicked(UserInfoBean userInfoBean) {
            // The SDK removes the account by user id, and the refresh then rebuilds the list
            // without it.
            Ct108UserSdk.deleteSavedAccount(userInfoBean.getUserId());
            refresh();
        }
    };

    private class AccountAdapter extends RecyclerView.Adapter<BaseViewHolder<UserInfoBean>> {

        @Override
        public int getItemViewType(int position) {
            // Only the last row, the log-out row, is type 1. With 2 saved accounts the list holds
            // 4 rows: rows 0 to 2 are type 0 and row 3 is type 1.
            return position == mUserInfoBeans.size() - 1 ? 1 : 0;
        }

        @Override
        public BaseViewHolder<UserInfoBean> onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SwitchAccountActivity.this);
            if (viewType == 1) {
                return new SwitchAccountExitViewHolder(inflater.inflate(R.layout.item_switch_account_exit, parent, false),
                        SwitchAccountActivity.this);
            }
            // Besides the activity, type-0 holders get the whole row list and the delete listener.
            return new SwitchAccountViewHolder(SwitchAccountActivity.this, inflater.inflate(R.layout.item_switch_account, parent, false),
                    mOnDeleteAccountListener, mUserInfoBeans);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<UserInfoBean> holder, int position) {
            final UserInfoBean bean = mUserInfoBeans.get(position);
            holder.position = position;
            holder.onBindViewHolder(bean);
            // Only type-0 rows get this click handler; the log-out row gets none here.
            if (getItemViewType(position) == 0) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAccountClicked(bean);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mUserInfoBeans.size();
        }
    }
}
