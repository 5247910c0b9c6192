// Stand-in for the ad SDK: only the banner size that the app asks for, 320 x 50 dp.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	/**
	 * Private here, unlike the SDK's public AdSize(width, height) constructor.
	 */
	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

}
