// Stand-in for the ad SDK: no ad service is reached and no ad is drawn, so the banner stays an
// empty view. It measures itself to its AdSize, as the SDK's banner does: the banner's height,
// and its width as far as the layout params allow.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(
				resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec),
				resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
	}

	/**
	 * Empty body: nothing is requested, whereas the SDK's loadAd fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

}
