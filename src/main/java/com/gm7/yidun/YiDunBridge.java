/*
 * Connects a Unity game to the HTProtect SDK and reports the SDK's init result back to a named
 * Unity object. init stores the Activity and receiver name in static fields, which SendMessage
 * later reads, and then starts the SDK. Role, logout and ioctl calls go straight to the SDK.
 */
package com.gm7.yidun;

import android.app.Activity;
import android.util.Log;

import com.netease.htprotect.HTPCallback;
import com.netease.htprotect.HTProtect;
import com.unity3d.player.UnityPlayer;

public class YiDunBridge {
	private static final String kLogTag = "YiDunBridge";
	private static final String kOnInit = "OnInit";

	private static final String kOnEncHeartBeat = "OnEncHeartBeat";
	private static final String kOnHeartBeat = "OnHeartBeat";
	private static final String kOnCheatInfo = "OnCheatInfo";
	private static Activity sContext = null;
	private static String sReceiverName = "";
	
	public static void init(Activity context, String receiverName, String appKey, String appSecret) {
		sContext = context;
		sReceiverName = receiverName;

		Log.d(kLogTag, "Init");

		// HTProtect.init takes this timeout in seconds.
		final int networkTimeOut = 1;	//second


		HTProtect.init(sContext, appKey, appSecret, networkTimeOut, new HTPCallback() {
			@Override
			public void onReceive(int code, String message) {
				// The status code goes to OnInit as a decimal string, such as "200", before
				// logging; any code other than 200 is logged as a warning with its message.
				SendMessage(kOnInit, "" + code);

				if (code != 200) {
					Log.w(kLogTag, "Init fail " + code + " " + message);
				} else {
					Log.d(kLogTag, "Init success");
				}
			}
		});
	}

	public static void setRoleInfo(String openId, String serverId, String serverName, String channel, int classId,
			String customData)
	{
		Log.d(kLogTag, "setRoleInfo");
		HTProtect.setRoleInfo(openId, serverId, serverName, channel, classId, customData);
	}

	public static void logout()
	{
		Log.d(kLogTag, "logout");
		HTProtect.logOut();
	}

	public static String ioctl(int request, String data)
	{
		return HTProtect.ioctl(request, data);
	}
	
	/**
	 * Calls methodName on the Unity object named by the receiver name that init stored.
	 */
	public static void SendMessage(String methodName, String message) {
		UnityPlayer.UnitySendMessage(sReceiverName, methodName, message);
	}

}
