/*
 * Shows the title, a position counter and one image loaded from the selected URL; back finishes
 * the screen.
 */
package com.oblarel.thailand.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseActivity;

import java.util.List;

/**
 * Shows one photo of a list: "images_url" (the URLs), "to_location" (the one shown) and "title".
 */
public class PhotoWallGalleryModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itin_plain);
        ((TextView) findViewById(R.id.itin_title)).setText(getIntent().getStringExtra("title"));
        // Each element is turned into a string with String.valueOf, so the list's element type
        // does not matter.
        List<?> urls = (List<?>) getIntent().getSerializableExtra("images_url");
        int index = getIntent().getIntExtra("to_location", 0);
        // The counter and image are shown only when a list came and the index is below its size;
        // otherwise only the title appears. Example: index 2 of 5 URLs shows "3/5".
        if (urls != null && index < urls.size()) {
            ((TextView) findViewById(R.id.itin_text)).setText((index + 1) + "/" + urls.size());
            SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.itin_image);
            image.setVisibility(View.VISIBLE);
            image.setImageURI(Uri.parse(String.valueOf(urls.get(index))));
        }
        findViewById(R.id.itin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
