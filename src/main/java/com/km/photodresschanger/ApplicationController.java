/*
 * Configures image loading for the whole process at startup. onCreate keeps a static reference to
 * the application and builds default display options: a loader drawable while an image loads,
 * memory and disk caching, and exact scaling. It then initializes the ImageLoader singleton with
 * those options, so later display calls get these settings without passing their own.
 */
package com.km.photodresschanger;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application {
 
	private static ApplicationController instance = null;
	 public void onCreate() {
		 super.onCreate();
		 instance = this;
		 StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
		 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				 .showImageOnLoading(R.drawable.loader)
				 .cacheInMemory()
				 .cacheOnDisc()
				 .imageScaleType(ImageScaleType.EXACTLY)
				 .build();
		
		 // Five loader threads; the LRU memory cache is capped at 10 * 1024 * 1024 = 10,485,760
		 // bytes, and disk cache files are named by the MD5 hash of the image URI.
		 ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
		 .threadPoolSize(5)
		 .threadPriority(4)
		 .denyCacheImageMultipleSizesInMemory()
		 .memoryCache(new WeakMemoryCache())
		 .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
		 .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		 .defaultDisplayImageOptions(defaultOptions)
		 .build());
	 }
	 
	 public void onLowMemory() {
		 super.onLowMemory();

	 }

	 public void onTerminate() {
		 super.onTerminate();
	 }
}
