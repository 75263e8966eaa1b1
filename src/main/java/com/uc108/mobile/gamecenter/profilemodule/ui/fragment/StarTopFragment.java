/*
 * Shows a grid of StarTop users fetched from the server, along with a loading view, a failure view
 * with a retry action, and an empty-state layout. onViewCreated reads the isShowBtn argument,
 * binds the views in initUi and then starts the request in getData. The request callback picks one
 * of three outcomes: the failure view, the empty layout or the filled grid. Tapping a grid cell
 * opens either the logged-in user's own profile screen or another user's info screen with a
 * scale-up animation. The empty-state button opens IdentifyActivity for a result that is delivered
 * to the host activity.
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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ct108.sdk.profile.ProfileManager;
import com.facebook.imagepipeline.image.ImageInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.StarTop;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.IdentifyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalStarActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalstarUserinfoActivaity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewMyUserinfoActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.StarTopAdapter;
import com.uc108.mobile.gamecenter.profilemodule.widget.scrollvp.ObservableRelativeLayout;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StarTopFragment extends LocalstarTabFragment {

    /**
     * Request code for IdentifyActivity. The empty-state button starts it through getActivity(),
     * so the result arrives in the host activity's onActivityResult, not in this fragment's.
     */
    public static final int CODE_IDENTIFY = 111;
    private GridView starTopGV;
    /**
     * Starts as an empty list and is replaced by the list from a successful response. The item
     * click handler indexes it by grid position, so it must stay the same list the adapter shows.
     */
    private List<StarTop> mStarTops = new ArrayList<>();

    private ObservableRelativeLayout obr;
    private RelativeLayout nullRelativeLayout;
    private Button nullBtn;
    private EmptyView mEmptyView;
    private StarTopAdapter startopadapter;
    private View placeHolderView;
    /**
     * Read from the fragment arguments in onViewCreated. When a response has no entries, it
     * decides whether the empty-state button is visible or only invisible (still taking up space).
     */
    boolean isShowBtn = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View contextView = inflater.inflate(R.layout.fragment_startop, container, false);
        return contextView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getBoolean returns false when the key is absent, but getArguments() must be non-null or
        // this line throws.
        isShowBtn = getArguments().getBoolean("isShowBtn");
        // Views must be bound before getData runs, because its callback writes to them.
        initUi(view);
        getData();
    }


    /**
     * 获取当前界面的数据
     */
    private void getData() {
        ProfileRequestManager.getStarTopList(new ProfileRequestManager.StarTopListener() {
            @Override
            public void onResult(String result, List<StarTop> starTops) {
                // A result of "false" is handled like onError. Any other result counts as a
                // success, and its list may still be empty.
                if ("false".equals(result)) {
                    showFailEmptyView();
                } else {
                    if (CollectionUtils.isEmpty(starTops)) {
                        nullRelativeLayout.setVisibility(View.VISIBLE);
                        // INVISIBLE hides the button but keeps its layout space, unlike the GONE
                        // used in hideButton.
                        if (isShowBtn) {
                            nullBtn.setVisibility(View.VISIBLE);
                        }else {
                            nullBtn.setVisibility(View.INVISIBLE);
                        }
                        starTopGV.setVisibility(View.GONE);
                    } else {
                        LogUtil.e("cdh  getdata");
                        // A new adapter is built on each successful load, so a retry replaces the
                        // grid contents rather than appending to them.
                        mStarTops = starTops;
                        startopadapter = new StarTopAdapter(mContext, mStarTops, LocalStarActivity.width);
                        starTopGV.setAdapter(startopadapter);
                        starTopGV.setOnItemClickListener(starTopListener);
                        initGvScrollStatus(obr, starTopGV);
                    }
                    // Hidden in both success branches, so the loading state set in initUi or by a
                    // retry disappears once any answer arrives.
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
        // The empty view starts in the loading state. The getData callback later hides it or
        // switches it to the failure state.
        mEmptyView.setLoading(R.string.loading);
        starTopGV = (GridView) view.findViewById(R.id.gv_startop);
        obr = (ObservableRelativeLayout) view.findViewById(R.id.layout_content);
        nullRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_null);
        nullBtn = (Button) view.findViewById(R.id.btn_null);
        nullBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), IdentifyActivity.class);
                // The portrait list is read from a static field of LocalStarActivity and cast to
                // Serializable for the extra, so it must hold a serializable list at this point.
                intent.putExtra("imagesStr", (Serializable) LocalStarActivity.mPortraitInfoList);
                getActivity().startActivityForResult(intent, CODE_IDENTIFY);
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null after detaching. If the library in use has no field by that name, the
            // NoSuchFieldException is rethrown as a RuntimeException and detaching ends in a
            // crash.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    AdapterView.OnItemClickListener starTopListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EventUtil.onEvent("event_startop_click_avator");
            Intent intent;
            StarTop starTop = mStarTops.get(position);
            // The user ID is compared as a string with the logged-in profile's ID. On a match, the
            // own-profile screen opens with no extras; otherwise the other-user screen receives
            // this cell's user data.
            if (String.valueOf(starTop.getUserID()).equals(ProfileManager.getInstance().getUserProfile().getUserId())) {
                intent = new Intent(mContext, NewMyUserinfoActivity.class);
            } else {
                intent = new Intent(getActivity(), LocalstarUserinfoActivaity.class);
                intent.putExtra("friendid", "" + starTop.getUserID());
                intent.putExtra("imageview", starTop.getPortraitUrl());
                intent.putExtra("type", 0);
                intent.putExtra("username", starTop.getUserName());
                intent.putExtra("age", starTop.getAge());
                intent.putExtra("sex", starTop.getSex());
                // When set, the cell's tag under R.id.id_startop holds an ImageInfo whose height
                // and width are passed along. Without the tag, both extras are left out.
                if (view.getTag(R.id.id_startop) != null) {
                    intent.putExtra("imageHeight", ((ImageInfo) view.getTag(R.id.id_startop)).getHeight());
                    intent.putExtra("imageWidth", ((ImageInfo) view.getTag(R.id.id_startop)).getWidth());
                }
            }
            // The new screen scales up from the centre of the tapped cell, starting at size 0x0.
            // For a 200x300 cell, the start point is (100, 150) relative to the cell.
            ActivityOptionsCompat option = ActivityOptionsCompat.makeScaleUpAnimation(view, 0 + (view.getMeasuredWidth() / 2),
                    0 + (view.getMeasuredHeight() / 2), 0, 0);
            ActivityCompat.startActivity(getActivity(), intent, option.toBundle());
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    
    /**
     * Hides the empty-state button with GONE, but a later empty result in getData sets it back to
     * VISIBLE or INVISIBLE. Calling this before onViewCreated throws, because nullBtn is still
     * null then.
     */
    public void hideButton() {
        nullBtn.setVisibility(View.GONE);
    }

    private void showFailEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoadFailReason(R.string.load_fail_reason);
        // The retry listener checks the network first. When offline, it only shows a toast and
        // leaves the failure view up; when online, it restores the loading state and reruns
        // getData.
        mEmptyView.setReload(R.string.load_fail, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!NetUtils.hasNetWork()) {
                    ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                } else {
                    mEmptyView.setLoading(R.string.loading);
                    getData();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
