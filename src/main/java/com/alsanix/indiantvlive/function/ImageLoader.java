/*
 * Each loader owns one Volley queue, made at construction. DisplayImage sets the placeholder and
 * the tag before it queues the request, and the response is applied only while the tag still
 * matches.
 */
package com.alsanix.indiantvlive.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alsanix.indiantvlive.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Loads images from their URLs on Volley's threads. A view shows the launcher image until its
 * load succeeds, and keeps it when the load fails.
 */
public class ImageLoader {
	private final RequestQueue queue;

	public ImageLoader(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageView.setImageResource(R.drawable.launcher);
		// Rows are recycled: a late image only lands on a view still showing its URL.
		imageView.setTag(url);
		// With both maximum sizes at 0, the bitmap is decoded at full size, and RGB_565 drops
		// alpha. The error listener is null, so a failed load changes nothing.
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap bitmap) {
				// For example, if a row is reused for URL B while A is still loading, A's response
				// finds the tag B and is dropped.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
	}
}
