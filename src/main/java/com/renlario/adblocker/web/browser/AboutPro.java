package com.renlario.adblocker.web.browser;

import com.renlario.fast.web.browser.ActivityCreator;
import app.download.ui.DownloadUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class AboutPro extends ActivityCreator {


    /**
     * Back, the close image and the get-pro label all finish the screen the same way, with
     * applyActivityAnimation run after finish().
     */
    @Override
    public void onBackPressed() {
        finish();
        applyActivityAnimation(AboutPro.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_pro);

        ImageView imageView = (AppCompatImageView) findViewById(R.id.close);

        TextView getProLbl = (TextView) findViewById(R.id.getProButton);
        getProLbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyActivityAnimation(AboutPro.this);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renlario.adblocker.web.browser.pro"));
                    startActivity(intent);
                } catch (Exception e) {
                    DownloadUtils.showToast(getApplicationContext(), "Error launching Play Store or not installed!");
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyActivityAnimation(AboutPro.this);
            }
        });
    }
}
