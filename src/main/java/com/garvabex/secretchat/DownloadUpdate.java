package com.garvabex.secretchat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Says that a newer version is on the server; the button opens its download URL.
 */
public class DownloadUpdate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_update);
        // Read once here; the URL is opened by whatever app handles ACTION_VIEW for it.
        final String url = getIntent().getStringExtra(PrefsName.DOWNLOAD_UPDATE);
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
