/*
 * Feeds a ranked game list that sits below two header rows and draws each row with a rank, name,
 * size, tag, icon and one download-state button. setAppBeans drops the first three entries, so
 * adapter index 0 shows rank 4. getView and both updateItem overloads go through setViewHolder.
 * That method fetches the package's DownloadTask, derives a DownloadBtnStatus, and then binds the
 * listeners, the info fields and the download controls in that order. An offset of 2 converts
 * adapter indexes to ListView positions in updateItem and onItemClick. Button and row clicks pass
 * a fast-double-click guard and are reported to the Sensors tracker on every path.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.UIHelper;
import com.uc108.mobile.gamecenter.ui.fragment.GameDownloadTopFragment;
import com.uc108.mobile.gamecenter.util.CommonUtil;
import com.uc108.mobile.gamecenter.util.TcyUpdateUtil;
import com.uc108.mobile.gamelibrary.download.DownloadBtnStatus;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

public class GameTopAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	/**
	 * Holds only the entries after the first three of the last list given to setAppBeans; it is
	 * cleared and refilled in place, never replaced.
	 */
	private List<AppBean> mAppBeans = new ArrayList<>();
	private Activity mContext;
	/**
	 * Used both to receive row clicks and to find on-screen rows for single-row redraws in
	 * updateItem.
	 */
	private ListView mListView;
	/**
	 * Optional; when null, a confirmed download skips this callback.
	 */
	private GameDownloadTopFragment.GameCenterDownloadListener gameCenterDownloadClickListener;

	/**
	 * Registers this adapter as the list's item-click handler, so clicks on header rows also reach
	 * onItemClick and are filtered there.
	 */
	public GameTopAdapter(Activity context, ListView listView) {
		super();
		this.mContext = context;
		this.mListView = listView;
		mListView.setOnItemClickListener(this);
	}

	public void setOnDownloadClickListener(GameDownloadTopFragment.GameCenterDownloadListener gameCenterDownloadListener) {
		this.gameCenterDownloadClickListener = gameCenterDownloadListener;
	}

	/**
	 * Example: 10 beans keep indexes 3 to 9, giving 7 rows ranked 4 to 10. With fewer than 3 the
	 * list stays empty, and with exactly 3, subList(3, 3) adds nothing.
	 */
	public void setAppBeans(List<AppBean> aAppBeans) {
		mAppBeans.clear();
		if(aAppBeans.size() >= 3){
			mAppBeans.addAll(aAppBeans.subList(3, aAppBeans.size()));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAppBeans.size();
	}

	/**
	 * Returns null for an empty list or a negative position; setViewHolder then leaves that row as
	 * it was.
	 */
	@Override
	public AppBean getItem(int position) {
		if (!CollectionUtils.isEmpty(mAppBeans) && position <= mAppBeans.size()
				&& position >= 0) {
			return mAppBeans.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the stored bean that has the same package name and redraws its row, but only while
	 * that row is on screen. An off-screen match keeps its old bean until setAppBeans supplies new
	 * data.
	 */
	public void updateItem(AppBean appbean) {
		if (CollectionUtils.isNotEmpty(mAppBeans)) {
			int positon = 0;
			// Linear search by package name; on no match positon ends equal to size, and the
			// bounds check below rejects that.
			while (positon < mAppBeans.size()) {
				if (mAppBeans.get(positon).gamePackageName
						.equals(appbean.gamePackageName)) {
					break;
				}
				positon++;
			}
			// 如果是不可见的则不需更新 (list positions count the two header rows)
			if (positon < mAppBeans.size()
					&& positon + 2 >= mListView.getFirstVisiblePosition()
					&& positon + 2 <= mListView.getLastVisiblePosition()) {
				mAppBeans.set(positon, appbean);
				// Hands the redraw to the string overload, which repeats the search and finds the
				// bean just stored.
				updateItem(appbean.gamePackageName);
			}
		}
	}

	/**
	 * Redraws one visible row in place without notifyDataSetChanged, reusing the row's tagged
	 * ViewHolder. Any exception during lookup or binding is printed and logged instead of thrown.
	 */
	public void updateItem(String packagename) {
		try {
			int positon = 0;
			while (positon < mAppBeans.size()) {
				if (mAppBeans.get(positon).gamePackageName.equals(packagename)) {
					break;
				}
				positon++;
			}
			// the list has two header rows before the adapter items
			View convertView = mListView.getChildAt(positon + 2
					- mListView.getFirstVisiblePosition());
			// getChildAt counts only attached rows. For example, adapter index 3 is list position
			// 5, so with first visible position 4 it is child 1. A row that is not on screen gives
			// null and is skipped.
			if (convertView != null && convertView.getTag() != null) {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				setViewHolder(viewHolder, mAppBeans.get(positon), positon);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	/**
	 * Caches a row's child views once per inflated row so rebinding skips findViewById; it is
	 * stored as the row view's tag.
	 */
	class ViewHolder {
		// 游戏名称，游戏图标
		CtSimpleDraweView ivIcon;
		TextView tvName;
		TextView tvOrder;
		TextView tvSize;
		ProgressBar pbDownload;
		TextView btnOpen;
		TextView btnPause;
		TextView btnResume;
		TextView btnUpdate;
		TextView btnInstall;
		TextView btnDownload;
		TextView tvSpeed;
		TextView tvTag;
	}

	/**
	 * Looks up each child of listitem_game_download_list; the binding methods dereference every
	 * field without null checks, so each id must exist in that layout.
	 */
	private void initViewHolder(ViewHolder viewHolder, View convertView) {
		viewHolder.ivIcon = (CtSimpleDraweView) convertView.findViewById(R.id.iv_icon);
		viewHolder.tvOrder = (TextView) convertView.findViewById(R.id.textview_rankvalue);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.tvSize = (TextView) convertView.findViewById(R.id.game_size_tv);
        viewHolder.btnOpen = (TextView) convertView.findViewById(R.id.btn_open);
        viewHolder.btnPause = (TextView) convertView.findViewById(R.id.btn_pause);
        viewHolder.btnResume = (TextView) convertView.findViewById(R.id.btn_resume);
        viewHolder.btnUpdate = (TextView) convertView.findViewById(R.id.btn_update);
        viewHolder.btnInstall = (TextView) convertView.findViewById(R.id.btn_install);
        viewHolder.pbDownload = (ProgressBar) convertView.findViewById(R.id.pb_download);
        viewHolder.btnDownload = (TextView) convertView.findViewById(R.id.btn_download);
        viewHolder.tvSpeed = (TextView) convertView.findViewById(R.id.tv_speed);
		viewHolder.tvTag = (TextView)convertView.findViewById(R.id.tag_tv);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder tag, so only new rows inflate and look up
		// views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_game_download_list,parent,false);
			initViewHolder(viewHolder,convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When getItem returns null, setViewHolder returns early and a recycled row keeps its
		// previous content.
		AppBean appBean = getItem(position);
		setViewHolder(viewHolder, appBean, position);
		return convertView;
	}

	/**
	 * The listeners and the layout share one DownloadTask and status snapshot taken here, so a
	 * later change in download state shows only after another bind through getView or updateItem.
	 */
	public void setViewHolder(ViewHolder viewHolder, AppBean appBean,
			int position) {
		if (viewHolder == null || appBean == null) {
			return;
		}
		DownloadTask downloadTask = GameDownloadManager.getInstance()
				.getDownloadTask(appBean.gamePackageName);
		DownloadBtnStatus btnStatus = GameUtils.getBtnStatus(appBean,
				downloadTask);
		setListener(viewHolder, appBean, downloadTask, btnStatus, position);
		updateAppInfoLayout(viewHolder, appBean, downloadTask, btnStatus,
				position);
		updateDownloadLayout(viewHolder, appBean, downloadTask, btnStatus,
				position);
	}

	/**
	 * All six buttons get fresh listeners on each bind; otherwise a recycled row would act on the
	 * bean it showed before.
	 */
	private void setListener(ViewHolder viewHolder, AppBean appBean,
			DownloadTask downloadTask, DownloadBtnStatus btnStatus, int position) {
		setOpenBtnEvent(viewHolder, appBean);
		setResumeBtnEvent(viewHolder, appBean);
		setPauseBtnEvent(viewHolder, appBean);
		setUpdateBtnEvent(viewHolder, appBean);
		setDownloadBtnEvent(viewHolder, appBean,position);
		setInstallBtnEvent(viewHolder, appBean, downloadTask);
	}

	private void updateAppInfoLayout(ViewHolder viewHolder, AppBean appBean,
			DownloadTask downloadTask, DownloadBtnStatus btnStatus, int position) {
		// The rank is the index plus 4 because the first three entries are dropped: index 0 shows
		// 4.
		viewHolder.tvOrder.setText(Integer.toString(position + 4));
		viewHolder.tvName.setText(appBean.getGameAreaName(GameMode.MODE_CLASSIC));
		viewHolder.tvSize.setText(appBean.gameSize);
		String firstTag = GameUtils.getFirstTag(appBean);
		viewHolder.tvTag.setText(firstTag);
		// Tag visibility set here can be overridden by updateDownloadLayout, which runs after this
		// method and hides the tag for PAUSE and RESUME.
		if(TextUtils.isEmpty(firstTag)){
			viewHolder.tvTag.setVisibility(View.GONE);
		}else{
			viewHolder.tvTag.setVisibility(View.VISIBLE);
		}
		HallFrescoImageLoader.loadImage(viewHolder.ivIcon, appBean.getClassicInfo().appIcon);
	}

	private void updateDownloadLayout(ViewHolder viewHolder, AppBean appBean,
			DownloadTask downloadTask, DownloadBtnStatus btnStatus,int position) {
		// Resets every control first because the row may be recycled from another status; each
		// case then turns on only its own controls.
		viewHolder.pbDownload.setVisibility(View.GONE);
        viewHolder.btnPause.setVisibility(View.GONE);
        viewHolder.btnResume.setVisibility(View.GONE);
        viewHolder.btnOpen.setVisibility(View.GONE);
        viewHolder.btnDownload.setVisibility(View.GONE);
        viewHolder.btnInstall.setVisibility(View.GONE);
        viewHolder.btnUpdate.setVisibility(View.GONE);
        viewHolder.tvSpeed.setVisibility(View.GONE);
        viewHolder.tvSize.setVisibility(View.VISIBLE);
		switch (btnStatus) {
		case OPEN:
        	viewHolder.btnOpen.setVisibility(View.VISIBLE);
            break;
		// PAUSE and RESUME both show progress and speed in place of size and tag; they differ only
		// in which button appears.
		case PAUSE:
			viewHolder.btnPause.setVisibility(View.VISIBLE);
			viewHolder.pbDownload.setProgress(CommonUtil.getProgress(appBean, downloadTask));
            viewHolder.pbDownload.setVisibility(View.VISIBLE);
			viewHolder.tvSpeed.setVisibility(View.VISIBLE);
			viewHolder.tvSpeed.setText(CommonUtil.generateSpeed(downloadTask));
			viewHolder.tvSize.setVisibility(View.GONE);
			viewHolder.tvTag.setVisibility(View.GONE);
			break;
		case DOWNLOAD:
			viewHolder.btnDownload.setVisibility(View.VISIBLE);
			break;
		case UPDATE:
			viewHolder.btnUpdate.setVisibility(View.VISIBLE);
			break;
		case RESUME:
			viewHolder.btnResume.setVisibility(View.VISIBLE);
			viewHolder.pbDownload.setProgress(CommonUtil.getProgress(appBean, downloadTask));
			viewHolder.pbDownload.setVisibility(View.VISIBLE);
			viewHolder.tvSpeed.setVisibility(View.VISIBLE);
			viewHolder.tvSize.setVisibility(View.GONE);
			viewHolder.tvTag.setVisibility(View.GONE);
			viewHolder.tvSpeed.setText(CommonUtil.generateSpeed(downloadTask));
			break;
		case COMPLETE:
			viewHolder.btnInstall.setVisibility(View.VISIBLE);
			break;
		// Any other status leaves all buttons hidden and shows only the size.
		default:
			break;
		}
	}

	private void setOpenBtnEvent(final ViewHolder viewHolder,
			final AppBean appBean) {
		viewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A rapid second tap is dropped but still tracked, as in every handler below.
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Opening is replaced by an update dialog when the check reports that the hall app
                // needs updating for this game.
                if(GameUtils.isTcyAppNeedUpdate(mContext,appBean)){
                    TcyUpdateUtil.showNeedCheckTcyAppUpdateByEngineDialog(mContext);
                }else{
                    GameUtils.openGame(mContext,appBean);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
	}

    private void setResumeBtnEvent(final ViewHolder viewHolder,
            final AppBean appBean) {
        viewHolder.btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GameUtils.resumeGame(mContext,appBean);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setPauseBtnEvent(final ViewHolder viewHolder,
            final AppBean appBean) {
        viewHolder.btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GameDownloadManager.getInstance()
                        .pauseDownload(appBean.gamePackageName);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setUpdateBtnEvent(final ViewHolder viewHolder,
            final AppBean appBean) {
        viewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GameUtils.updateGame(mContext,appBean);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void setDownloadBtnEvent(final ViewHolder viewHolder,
                                     final AppBean appBean, final  int postion) {
        viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The event tag uses the index plus 3: index 0 gives game_download_top_3&download.
                final String gameTopDownloadEvent = new StringBuilder().append("game_download_top_")
                        .append(postion + 3)
                        .append("&download").toString();
               // The tag is passed to downloadGame and also logged in onDownloadClick. The
               // fragment listener receives this row's icon view, and a cancel does nothing here.
               GameUtils.downloadGame(mContext,appBean,new GameUtils.DownloadBtnListenr() {
                    @Override
                    public void onDownloadClick() {
                        EventUtil.onEvent(gameTopDownloadEvent);
                        if(gameCenterDownloadClickListener !=null) {
                            gameCenterDownloadClickListener.onDownloadClick(viewHolder.ivIcon);
                        }
                    }

                    @Override
                    public void onDownloadCancel() {

                    }
                },gameTopDownloadEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

	private void setInstallBtnEvent(final ViewHolder viewHolder,
            final AppBean appBean, final DownloadTask downloadTask) {
		viewHolder.btnInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (CommonUtils.isFastDouleClick()) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// Installs from the task captured when the row was last bound; the button is
				// visible only for COMPLETE, a status derived from that same task.
				ApiManager.getHallApi().installApk(downloadTask.getDownloadSavePath(),
				        appBean.gamePackageName);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}


    /**
     * Receives ListView positions, which put two header rows before adapter index 0.
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtils.isFastDouleClick()) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        // Accepts positions 2 through count + 1, which are adapter indexes 0 through count - 1.
        // Example: position 2 maps to index 0 and to the event game_download_top_3&click, the same
        // number as that row's download tag.
        if (position >= 2 && position - 1 <= getCount()) {
            final AppBean appBean = getItem(position - 2);
            if (appBean == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            String gameTopClickEvent = new StringBuilder().append("game_download_top_")
                    .append(position + 1)
                    .append("&click").toString();
            UIHelper.showGameDetailActivity(mContext, appBean, false,gameTopClickEvent);
        }
        // Also reached for header and out-of-range rows, so each click that passes the guard is
        // tracked once.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
