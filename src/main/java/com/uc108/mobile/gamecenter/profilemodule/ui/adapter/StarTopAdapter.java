/*
 * Binds each ranking entry to a reused item_localstar cell. The text comes from the overridable
 * getText, the portrait view's height is set to the given width, and the portrait loads through
 * HallImageLoader. At bind, the cell's tag under mTagId is cleared, and it is set again when the
 * image finishes loading. Subclasses choose the tag id and the text through the protected
 * constructor.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.StarTop;

import java.util.List;

/**
 * Cells of the star ranking: a square portrait of the given width and the name. A cell is tagged
 * (under its tag id) with the loaded portrait's ImageInfo, which gives the opened page its size.
 */
public class StarTopAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<? extends StarTop> mStars;
    private final int mWidth;
    private final int mTagId;

    public StarTopAdapter(Context context, List<StarTop> stars, int width) {
        this(context, stars, width, R.id.id_startop);
    }

    /**
     * The wildcard lets subclasses pass lists of StarTop subtypes; the public constructor fixes
     * the tag id to id_startop.
     */
    protected StarTopAdapter(Context context, List<? extends StarTop> stars, int width, int tagId) {
        mContext = context;
        mStars = stars;
        mWidth = width;
        mTagId = tagId;
    }

    @Override
    public int getCount() {
        return mStars.size();
    }

    @Override
    public StarTop getItem(int position) {
        return mStars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than entries when the list
        // changes.
        return position;
    }

    protected String getText(StarTop star) {
        return star.getUserName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_localstar, parent, false);
        }
        final View cell = convertView;
        // Clears the ImageInfo an earlier load left on this cell before the new load starts.
        cell.setTag(mTagId, null);
        StarTop star = getItem(position);
        ((TextView) cell.findViewById(R.id.tv_localstar_name)).setText(getText(star));
        CtSimpleDraweView portrait = (CtSimpleDraweView) cell.findViewById(R.id.igv_localstar_portrait);
        // Only the height changes to mWidth; the width comes from the layout.
        portrait.getLayoutParams().height = mWidth;
        // An empty or null URL passes a null Uri instead of being parsed.
        HallImageLoader.getInstance().loadImage(portrait, TextUtils.isEmpty(star.getPortraitUrl()) ? null
                : Uri.parse(star.getPortraitUrl()), true, new CtControllerListener() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The captured final cell means the info is stored on the cell that started this
                // load.
                cell.setTag(mTagId, imageInfo);
            }
        });
        return cell;
    }
}
