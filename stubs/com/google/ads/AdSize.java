// Stand-in for the ad SDK: only the banner size that the app asks for.
package com.google.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}

}
