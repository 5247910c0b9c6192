/*
 * Application subclass that holds the one StatInfo object other components reach.
 */
package gdip.android.phonecentercommon;

import android.app.Application;

public class AppCommons extends Application 
{
	protected StatInfo statistics = new StatInfo();
	
}
