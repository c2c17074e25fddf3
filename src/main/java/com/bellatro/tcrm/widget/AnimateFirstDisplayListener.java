/*
 * Image-loader listener that records, when a load starts, whether the URI was already cached in
 * memory or on disk, and uses that record when the load finishes. Uncached images fade in the
 * first time their URI completes and are set directly after that. Cached ones are left as the
 * loader displayed them or, when clearCache is set, removed from both caches and displayed again.
 * The cache flag is kept in a map from start to completion, and a list remembers every URI that
 * completed with a bitmap.
 */
package com.bellatro.tcrm.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Gains one entry per completed load, duplicates included, and is never trimmed; only its
	 * contains check is read.
	 */
	final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	private boolean clearCache = false;
	private final Map<String, Boolean> cacheFoundByUri = Collections
			.synchronizedMap(new HashMap<String, Boolean>());

	private ImageLoader imageLoader = null;

	public AnimateFirstDisplayListener() {
		this.imageLoader = ImageLoader.getInstance();
	}

	public AnimateFirstDisplayListener(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	
	public AnimateFirstDisplayListener(boolean clearCache,
			ImageLoader imageLoader) {
		this.clearCache = clearCache;
		this.imageLoader = imageLoader;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

		List<String> memCache = MemoryCacheUtils.findCacheKeysForImageUri(
				imageUri, imageLoader.getMemoryCache());
		// Memory cache is checked first, and disk only on a miss. The result is kept per URI
		// until that load completes.
		boolean found = !memCache.isEmpty();
		if (!found) {
			File discCache = DiskCacheUtils.findInCache(imageUri,
					imageLoader.getDiskCache());
			if (discCache != null) {
				found = discCache.exists();
			}
		}
		cacheFoundByUri.put(imageUri, found);

	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			// Removing the flag keeps the map from growing. Null means onLoadingStarted recorded
			// nothing for this URI, and that is handled like a cache miss.
			Boolean found = cacheFoundByUri.remove(imageUri);
			if (found == null || !found) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					imageView.setImageBitmap(loadedImage);
				}
			} else if (clearCache) {
				MemoryCacheUtils.removeFromCache(imageUri,
						imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache(imageUri,
						imageLoader.getDiskCache());
				imageLoader.displayImage(imageUri, (ImageView) view);
			}
			displayedImages.add(imageUri);
		}
	}

}
