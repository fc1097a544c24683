/*
 * Gates the Unity player activity behind a privacy-consent dialog and forwards lifecycle events to
 * the DDSdk singleton. onCreate runs _checkPrivacy first, which either shows a dialog or calls
 * _onAlertDialogReturn directly. _onAlertDialogReturn stores privacyConsent, records agreement in
 * LocalStorageUtils and ends the task when consent is not positive. privacyConsent is the state
 * the two methods share.
 */
package com.caltanix.launchactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.obterex.sdk.utils.LocalStorageUtils;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

import java.util.Arrays;
import java.util.HashSet;

public class DDUnityLaunchActivity extends UnityPlayerActivity {
	
	// checking privacy
	private void _checkPrivacy() {
		// Only packages in this set show the dialog; every other package counts as agreed (privacyConsent =
		// 1) and is never prompted.
		if (!kNonSDKPrivacyWindowBundleIds.contains(getPackageName())) {
			// do not check privacy window on other publish platforms
			privacyConsent = 1;
		} else {
			// Activity-private preferences; a package that never answered reads the default 0.
			privacyConsent = getPreferences(MODE_PRIVATE).getInt("__Privacy", 0);
		}
		
		// Both 0 (never answered) and a stored -1 (refused) land here, so a refused user is asked
		// again on the next launch.
		if (privacyConsent <=0) {
			// Held so the anonymous button listeners can set the field on this activity.
			final DDUnityLaunchActivity activity = this;
			String text =
					"<h1>隐私政策说明</h1>" +
					"本应用需联网、调用位置权限、存储权限，获取设备、应用信息等用于提供相关服务。" +
					"点击\"同意\",即表示您同意包含上述内容的隐私政策及用户协议。<br /><br />" +
					"<a href='https://www.publisher.example/zh/privacy-policy'>查看隐私政策</a>" +
					"<br />" +
					"<a href='https://www.publisher.example/zh/terms-of-service'>查看服务协议</a>"
					;
			TextView tv = new TextView(this);
			tv.setPadding(20, 20, 20, 0);
			// Without LinkMovementMethod the anchors in the HTML text would render but not respond
			// to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(text));
			// Because of setCancelable(false), back or an outside tap cannot dismiss the dialog,
			// so only a button press reaches _onAlertDialogReturn.
			AlertDialog dialog = new AlertDialog.Builder(this, R.style.PrivacyDialogTheme)
					.setView(tv)
					.setPositiveButton("同意", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							activity.privacyConsent = 1;
							_onAlertDialogReturn();
						}
					})
					.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.privacyConsent = -1;
							_onAlertDialogReturn();
						}
					})
					.setCancelable(false).create();
			// Copies the dialog window's attributes and widens them to full screen width, then
			// applies them after show() has displayed the window.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(dialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.show();
			dialog.getWindow().setAttributes(layoutParams);
		} else {
			// The already-agreed path still runs, so the stored value and LocalStorageUtils are
			// rewritten with 1 on each launch.
			_onAlertDialogReturn();
		}
		Log.d("CustomUnityPlayerActivity", "onCreate called!");
	}
	
	/**
	 * Persists the current privacyConsent under "__Privacy" before acting on it.
	 */
	private void _onAlertDialogReturn() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("__Privacy", privacyConsent);
		ed.apply();
		// Any value up to 0 counts as refusal; finishAndRemoveTask closes the activity and drops
		// its task.
		if (privacyConsent <= 0) {
			LocalStorageUtils.save("user_protocol_agree", false);
			finishAndRemoveTask();
		} else {
			LocalStorageUtils.save("user_protocol_agree", true);
		}
	}
	
	/** 隐私保护协议结果 1:同意 0:从未点过 -1:禁止 */
	private int privacyConsent = 0;
	
	private static final HashSet<String> kNonSDKPrivacyWindowBundleIds = new HashSet<>(Arrays.asList(
			"com.obterex.dreamdetective",
			"com.obterex.dreamdetectiveoppo.nearme.gamecenter"
	));
	
	/**
	 * show() does not block, so super.onCreate and DDSdk onCreate run while the dialog is still
	 * open; the SDK gets the consent status only after a button press.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取用户隐私保护协议并回调是否同意
		_checkPrivacy();
		
		// 第二步:super.onCreate
		super.onCreate(savedInstanceState);
		// 第三步:sdk on create
		DDSdk.getInstance().onCreate(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The completion callback does nothing, so the SDK result has no follow-up here.
		DDSdk.getInstance().onActivityResult(requestCode, resultCode, data, new SDKInterface.CompleteCallBack() {
			@Override
			public void onComplete() {
			}
		});
	}
	
	/**
	 * Only delegates to the superclass; the SDK is not told about permission results.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
