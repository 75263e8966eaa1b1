/*
 * Reuses the star ranking cell but stores the loaded image under id_localcele instead of
 * id_startop, and overrides only the cell text.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui.adapter;

import android.content.Context;

import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.LocalCelebrity;
import com.uc108.mobile.gamecenter.profilemodule.bean.StarTop;

import java.util.List;

/**
 * Cells of the local celebrities: as the star ranking's, with the charm under the name.
 */
public class CelebrityAdapter extends StarTopAdapter {

    public CelebrityAdapter(Context context, List<LocalCelebrity> celebrities, int width) {
        super(context, celebrities, width, R.id.id_localcele);
    }

    @Override
    protected String getText(StarTop star) {
        // The cast holds because the constructor accepts only LocalCelebrity lists. For example, a
        // name with charm 88 gives two lines: the name, then "魅力 88".
        return star.getUserName() + "\n魅力 " + ((LocalCelebrity) star).getCharm();
    }
}
