/*
 * Shows the image named by the launching intent on the whole screen: onCreate parses the URL
 * extra, rebuilds file URLs from their path alone, hands the result to the shared image loader and
 * closes the screen when the image is tapped.
 */
package com.uc108.mobile.gamecenter.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;

import java.io.File;

/**
 * Shows one image (extra "url": a web or file URL) on the whole screen; a tap closes it.
 */
public class ImageViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        CtSimpleDraweView image = (CtSimpleDraweView) findViewById(R.id.iv_image_view);
        // The extra is required, because parsing needs a non-null string.
        Uri uri = Uri.parse(getIntent().getStringExtra(EXTRA_URL));
        if ("file".equals(uri.getScheme())) {
            // File URLs come with two or three slashes; the file's own path is what counts.
            uri = Uri.fromFile(new File(uri.getPath()));
        }
        HallImageLoader.getInstance().loadImage(image, uri, true, null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
