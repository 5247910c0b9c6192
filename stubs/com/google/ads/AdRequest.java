// Stand-in for the ad SDK: a request that no ad service receives.
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device id is ignored here, whereas the SDK's request records it as a test device.
	 */
	public void addTestDevice(String deviceId) {
	}

}
