/*
 * Sets up the global Universal Image Loader once per process, before any activity starts, with its
 * threads two steps below normal priority.
 */
package com.garvabex.secretchat;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    @Override
    public void onCreate() {


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .build();

        ImageLoader.getInstance().init(config);

        super.onCreate();
    }
}
