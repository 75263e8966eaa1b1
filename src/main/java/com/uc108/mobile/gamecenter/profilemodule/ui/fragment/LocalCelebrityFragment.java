/*
 * Shows a grid of local celebrity profiles loaded from the server, with an empty-state panel and a
 * load-failure view that offers a retry. onViewCreated reads the isShowBtn argument, binds the
 * views in initUi, then sends the request. The callback either shows the failure view, shows the
 * empty panel, or copies the results into mLocalCelebrities and attaches a new adapter. Tapping a
 * grid item opens either the signed-in user's own profile or another user's profile, with a
 * scale-up animation. The empty panel's button opens the identification screen and asks for a
 * result with CODE_IDENTIFY.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ct108.sdk.profile.ProfileManager;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.LocalCelebrity;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.IdentifyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalStarActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalstarUserinfoActivaity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewMyUserinfoActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.CelebrityAdapter;
import com.uc108.mobile.gamecenter.profilemodule.widget.LocalstarGridView;
import com.uc108.mobile.gamecenter.profilemodule.widget.scrollvp.ObservableRelativeLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:本地明星信息展示界面
 */
public class LocalCelebrityFragment extends LocalstarTabFragment {
    private EmptyView mEmptyView;
    private LocalstarGridView localstarGridView;
    /**
     * The adapter is built over this same list instance, and item click positions index straight
     * into it.
     */
    private ArrayList<LocalCelebrity> mLocalCelebrities = new ArrayList<LocalCelebrity>();
    private ObservableRelativeLayout obr;
    private CelebrityAdapter celebrityAdapter;
    private RelativeLayout nullRelativeLayout;
    private Button nullBtn;
    /**
     * Read from the fragment arguments before the request starts, then used only when the result
     * is empty to choose between VISIBLE and INVISIBLE for nullBtn.
     */
    boolean isShowBtn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_localcelebrity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must not be null here, and a missing key gives false, so the button stays
        // invisible.
        isShowBtn = getArguments().getBoolean("isShowBtn");
        //判断是否show出按钮
        initUi(view);
        // The views must be bound first because the request callback writes to mEmptyView,
        // nullRelativeLayout, nullBtn and localstarGridView.
        getLocalCelebritise();
        //显示明星数量
        EventUtil.onEvent("event_cele_show_number");
    }

    private void getLocalCelebritise() {
        ProfileRequestManager.getLocalCelebrity(new ProfileRequestManager.LocalCelebrityListener() {
            @Override
            public void onResult(String success, List<LocalCelebrity> list) {
                // Only the exact string "false" counts as failure; any other value, including
                // null, goes down the success path.
                if ("false".equals(success)) {
                    showFailEmptyView();
                } else {
                    if (CollectionUtils.isEmpty(list)) {
                        nullRelativeLayout.setVisibility(View.VISIBLE);
                        if (isShowBtn) {
                            nullBtn.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE still takes up layout space, unlike the GONE that
                            // hideButton sets.
                            nullBtn.setVisibility(View.INVISIBLE);
                        }
                        localstarGridView.setVisibility(View.GONE);
                    } else {
                        // Items replace any earlier load in server order, so grid positions match
                        // indexes in mLocalCelebrities, which the click listener relies on.
                        mLocalCelebrities.clear();
                        for (LocalCelebrity localCelebrity : list) {
                            mLocalCelebrities.add(localCelebrity);
                        }
                        // A fresh adapter is made on each successful load, with the item width
                        // taken from the static LocalStarActivity.width.
                        celebrityAdapter = new CelebrityAdapter(mContext, mLocalCelebrities, LocalStarActivity.width);
                        localstarGridView.setAdapter(celebrityAdapter);
                        initGvScrollStatus(obr, localstarGridView);
                    }
                    // The loading view is hidden after both the empty and the non-empty success
                    // cases; it stays visible only on failure, where it shows the reason and a
                    // retry button.
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                showFailEmptyView();
            }
        }, getRequestTag());
    }

    private void initUi(View view) {
        mEmptyView = (EmptyView) view.findViewById(R.id.emptyview_nearby);
        mEmptyView.setLoading(R.string.loading);
        localstarGridView = (LocalstarGridView) view.findViewById(R.id.gv_localcelebrity);
        localstarGridView.setOnItemClickListener(celebriListener);
        obr = (ObservableRelativeLayout) view.findViewById(R.id.layout_detail_content);
        nullRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_null);
        nullBtn = (Button) view.findViewById(R.id.btn_null);
        nullBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IdentifyActivity.class);
                // The portrait list held in a static field of LocalStarActivity is passed under
                // the key "imagesStr", cast to Serializable.
                intent.putExtra("imagesStr", (Serializable) LocalStarActivity.mPortraitInfoList);
                // The activity starts the screen, not the fragment, so the result comes back to
                // the host activity's onActivityResult with request code 111.
                getActivity().startActivityForResult(intent, CODE_IDENTIFY);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    AdapterView.OnItemClickListener celebriListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            //点击明星命令中数量统计
            EventUtil.onEvent("event_cele_click_avator");
            // The grid position is used directly as an index into mLocalCelebrities, which the
            // load step fills in the same order as the adapter.
            final LocalCelebrity localCelebrity = mLocalCelebrities.get(position);
            Intent intent = null;
            // The numeric user ID is turned into a string and compared with the signed-in
            // profile's ID; for example, 12345 becomes "12345". On a match, the own-profile screen
            // opens with no extras.
            if (String.valueOf(localCelebrity.getUserID()).equals(ProfileManager.getInstance().getUserProfile().getUserId())) {
                intent = new Intent(mContext, NewMyUserinfoActivity.class);
            } else {
                intent = new Intent(getActivity(), LocalstarUserinfoActivaity.class);
                intent.putExtra("friendid", "" + localCelebrity.getUserID());
                intent.putExtra("imageview", localCelebrity.getPortraitUrl());
                intent.putExtra("type", 2);
                intent.putExtra("username", localCelebrity.getUserName());
                intent.putExtra("age", localCelebrity.getAge());
                intent.putExtra("sex", localCelebrity.getSex());
                intent.putExtra("charm", localCelebrity.getCharm());
                // When the item view carries an ImageInfo tag for its portrait, that image's
                // height and width are passed on; without the tag, those extras are left out.
                if (view.getTag(R.id.id_localcele) != null) {
                    intent.putExtra("imageHeight", ((ImageInfo) view.getTag(R.id.id_localcele)).getHeight());
                    intent.putExtra("imageWidth", ((ImageInfo) view.getTag(R.id.id_localcele)).getWidth());
                }
            }
            // The animation scales up from the centre of the tapped view, starting at size 0×0; a
            // 200×300 item starts from point (100, 150).
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeScaleUpAnimation(view, view.getMeasuredWidth() / 2 + 0,
                            view.getMeasuredHeight() / 2 + 0, 0, 0);
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    /**
     * Request code used when the identification screen is started from the empty panel's button.
     */
    public final static int CODE_IDENTIFY = 111;

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detach, reflection sets the support Fragment's private child-manager field to
            // null, so a later attach creates a new child manager. If the field is missing or
            // can't be reached, the error is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);

        }
    }

    /**
     * This needs initUi to have run already, since nullBtn is only bound there.
     */
    public void hideButton() {
        nullBtn.setVisibility(View.GONE);
    }

    /**
     * The retry handler first checks for a network; with none, it shows a toast and leaves the
     * failure view in place. Otherwise it switches back to loading and sends the request again,
     * and that request can return here if it fails.
     */
    private void showFailEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadFailReason(R.string.load_fail_reason);
        mEmptyView.setReload(R.string.load_fail, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (!NetUtils.hasNetWork()) {
                    ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                } else {
                    mEmptyView.setLoading(R.string.loading);
                    getLocalCelebritise();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

}
