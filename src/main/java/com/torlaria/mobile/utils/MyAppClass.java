package com.torlaria.mobile.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.torlaria.mobile.R;

public class MyAppClass extends Application{
    private static Context appContext;

    private int memoryPercent(int percentage){
        // Given percentage of the app's heap limit (its memory class), in bytes: the cache lives on
        // that heap, however much free memory the system has.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // For example, 16% of a 256 MB memory class gives about 43,000,000 bytes.
        final double cacheSize = (double) percentage * am.getMemoryClass() * 1024 * 1024 / 100d;
        return (int) cacheSize;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private Picasso buildPicasso(){

        Picasso.Builder builder = new Picasso.Builder(this);
        // Sized once at startup from the app's heap limit. It does not change later.
        builder.memoryCache(new LruCache(memoryPercent(16)));
        builder.requestTransformer(new Picasso.RequestTransformer() {
            @Override public Request transformRequest(Request request) {
                Log.d("image request", request.toString());
                return request;
            }
        });

        builder.listener(new Picasso.Listener() {
            @Override public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                Log.d("image load error", uri.getPath());
            }
        });

        return builder.build();

    }

    @Override
    public void onCreate() {
        setTheme(R.style.AppTheme);
        super.onCreate();
        // Picasso throws if a singleton is already set, so this must be the first and only call.
        Picasso.setSingletonInstance(buildPicasso());
        // Until this line runs, getAppContext() returns null.
        appContext = this;
    }
}
