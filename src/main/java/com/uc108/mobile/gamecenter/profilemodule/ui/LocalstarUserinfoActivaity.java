/*
 * Shows a local star's page from the intent extras alone, with no request: the photo, the name,
 * sex with age, and the charm for type 2.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.net.Uri;
import android.widget.TextView;

import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;

/**
 * A local star's page from the cell that opened it: the photo at its loaded proportions, the name,
 * age and sex, and for a celebrity (type 2) the charm.
 */
public class LocalstarUserinfoActivaity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localstar_userinfo);
        String url = getIntent().getStringExtra("imageview");
        int imageWidth = getIntent().getIntExtra("imageWidth", 0);
        int imageHeight = getIntent().getIntExtra("imageHeight", 0);
        CtSimpleDraweView photo = (CtSimpleDraweView) findViewById(R.id.igv_localstar_userinfo);
        // The ratio is set only when both sizes are positive; for example, 720 by 960 gives 0.75.
        // Otherwise the view keeps the proportions from the layout.
        if (imageWidth > 0 && imageHeight > 0) {
            photo.setAspectRatio(imageWidth / (float) imageHeight);
        }
        // An empty or missing URL becomes a null Uri instead of an empty string being parsed.
        HallImageLoader.getInstance().loadImage(photo, TextUtils.isEmpty(url) ? null : Uri.parse(url), true, null);
        ((TextView) findViewById(R.id.tv_localstar_userinfo_name)).setText(getIntent().getStringExtra("username"));
        // sex 1 shows 女, and any other value, the default 0 included, shows 男; for example, sex 0
        // and age 25 give "男 25岁".
        String info = (getIntent().getIntExtra("sex", 0) == 1 ? "女" : "男") + " " + getIntent().getIntExtra("age", 0) + "岁";
        // Only type 2 appends the charm; other types show only sex and age.
        if (getIntent().getIntExtra("type", 0) == 2) {
            info += " 魅力 " + getIntent().getIntExtra("charm", 0);
        }
        ((TextView) findViewById(R.id.tv_localstar_userinfo_info)).setText(info);
    }
}
