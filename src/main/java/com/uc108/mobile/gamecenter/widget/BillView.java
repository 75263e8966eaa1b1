/*
 * Renders the whole expandable list into one bitmap, not just its visible part. It asks the
 * adapter for fresh views of every group and of every child of expanded groups, measures each at
 * the header's width, and stacks them under the header. The image is written as PNG to the cache
 * directory and its path is handed to the share screen; a write failure shows a toast and opens
 * nothing.
 */
package com.uc108.mobile.gamecenter.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.ui.GameBillShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game record's list as it goes on the share card: savePicture draws a header and every row
 * (expanded groups with their children) into one image, saves it and opens the share card with
 * its path.
 */
public class BillView extends ExpandableListView {

    public BillView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void savePicture(Context context, Bitmap header) {
        int width = header.getWidth();
        List<View> rows = new ArrayList<>();
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // With no adapter there are no rows, and the image is the header alone.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            boolean expanded = isGroupExpanded(g);
            // convertView is null, so each row is a new view detached from the list that can be
            // measured and drawn off screen.
            rows.add(adapter.getGroupView(g, expanded, null, this));
            for (int c = 0; expanded && c < adapter.getChildrenCount(g); c++) {
                // The last-child flag lets the adapter style a group's final child; with 3
                // children, only c == 2 passes true.
                rows.add(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, this));
            }
        }
        int height = header.getHeight();
        for (View row : rows) {
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Each row is measured at exactly the header's width with no height limit, so wrapped
            // text makes the row taller instead of being clipped.
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // layout must come before draw; without it the row's children have no positions and
            // getHeight is 0 when translating below.
            row.layout(0, 0, width, row.getMeasuredHeight());
            // The total is the header plus all rows: a 200 px header and three 80 px rows give a
            // 440 px bitmap.
            height += row.getMeasuredHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first because a new ARGB_8888 bitmap is transparent and PNG would
        // keep that.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(header, 0, 0, null);
        // The origin moves down after the header and after each row, so every row draws at its own
        // 0,0.
        canvas.translate(0, header.getHeight());
        for (View row : rows) {
            row.draw(canvas);
            canvas.translate(0, row.getHeight());
        }
        // The name is fixed, so each share overwrites the previous image.
        File file = new File(context.getCacheDir(), "gamebill_share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            LogUtil.e(e);
            ToastUtils.showToastNoRepeat(R.string.share_fail);
            return;
        }
        Intent intent = new Intent(context, GameBillShareActivity.class);
        intent.putExtra("gamebill", file.getAbsolutePath());
        context.startActivity(intent);
    }
}
