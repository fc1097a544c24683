/*
 * Shows a dimmed pop-up where the user enters a name and an identity-card number for real-name
 * verification, then sends them to the server. On confirm, local checks run first. A valid number
 * has its birth date read to compute an age: users under 18 see an age-banded notice before
 * submitting, and adults submit at once. The server reply becomes one of three verify states,
 * which is saved to the session and reported through the account delegate in handleSurveyResult.
 * One shared properties map is cleared and refilled before every analytics event, so no event
 * carries keys left over from an earlier one.
 */
package com.obterex.sdk.account.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.IdcardClosedType;
import com.obterex.sdk.account.RequestHelper;
import com.obterex.sdk.account.Utils.SoftKeyBoardListener;
import com.obterex.sdk.account.Utils.ToastUtil;
import com.obterex.sdk.account.view.ClearEditText;
import com.obterex.sdk.account.view.IdCodeEditText;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.obterex.sdk.utils.idCardUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardCommitWindowVertical extends BaseWindow {

	@ViewBindId(id = "fp__account_sms_large_login_button")
	public TextView confirm_bt;

	@ViewBindId(id = "dd_id_et")
	public IdCodeEditText dd_id_et;

	@ViewBindId(id = "dd_name_et")
	public ClearEditText dd_name_et;

	@ViewBindId(id = "describe_tv")
	public TextView describe_tv;

	@ViewBindId(id = "banner_iv")
	public ImageView banner_iv;

	@ViewBindId(id = "com_obterex_sdk_account_close_button")
	public ImageButton mCloseBt;

	/**
	 * These verify states match the server's code field, and state 2 is handled exactly like state
	 * 1 everywhere below.
	 */
	private static final int VERIFY_FAIL = 0;
	private static final int VERIFY_SUCCESS = 1;
	private static final int VERIFY_UNKNOW = 2;

	/**
	 * Every trace call in this class reuses this map and clears it first.
	 */
	private Map<String, String> properties = new HashMap<>();

	public IdCardCommitWindowVertical() {
		super(((LayoutInflater) ContextUtils.getCurrentActivity()
				.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_account_idcard_verify_vertical"), null),
				WindowId.BindIdCardVertical);

		// Adjust-resize lets the window shrink when the soft keyboard opens, so the inputs stay
		// reachable.
		setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 设置遮罩
		android.view.WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity()
				.getWindow().getAttributes();
		// Dims the host activity's window to 40% opacity while this window is open. The dismiss
		// listener below sets it back to 1.0.
		lp.alpha = 0.4f; // 0.0-1.0
		ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
		String idcardHint = ObterexAccount.getInstance().getIdcardHint();
		if (!TextUtils.isEmpty(idcardHint)) {
			describe_tv.setText(idcardHint);
		}

		String Anti_Cache_ImgPath = ObterexSdk.getConfigParams("Anti_Cache_ImgPath");
		String Anti_Native_ImgName = ObterexSdk.getConfigParams("Anti_Native_ImgName");

		// The banner is hidden only when both config values are empty. If both are set, the cached
		// file path wins over the drawable name.
		if (TextUtils.isEmpty(Anti_Cache_ImgPath) && TextUtils.isEmpty(Anti_Native_ImgName)) {
			banner_iv.setVisibility(View.GONE);
		} else {
			try {
				if (!TextUtils.isEmpty(Anti_Cache_ImgPath)) {

					banner_iv.setImageBitmap(BitmapFactory.decodeFile(Anti_Cache_ImgPath, null));
				} else {

					// getIdentifier returns 0 when no drawable has that name. In that case the
					// banner stays visible with whatever image the layout gave it.
					int resID = ContextUtils.getCurrentActivity().getResources().getIdentifier(Anti_Native_ImgName, "drawable", ContextUtils.getCurrentActivity().getPackageName());
					if (resID != 0) {
						banner_iv.setImageResource(resID);
					}
				}
			} catch (Exception e) {
				// Any decode or lookup failure is only logged, so the page still opens.
				e.printStackTrace();
			}
		}

		// Filters each inserted chunk of the name. A chunk containing either dot character passes
		// whole, and so does a chunk made only of ideographs in U+4E00..U+9FA5. Anything else is
		// dropped by returning an empty string. For example, pasting ideographs mixed with one
		// Latin letter discards the whole paste.
		InputFilter chinaNameFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.toString().contains("•") || source.toString().contains("·")) {
					// Returning null tells the framework to keep the source text unchanged.
					return null;
				}
				String patten = "^[\\u4e00-\\u9fa5]+([\\u4e00-\\u9fa5]+)*$";
				Pattern p = Pattern.compile(patten);
				Matcher m = p.matcher(source.toString());
				if (m.matches()) {
					return null;
				}
				return "";
			}
		};

		// The length filter runs after the name filter and caps the field at 30 characters.
		dd_name_et.setFilters(new InputFilter[]{chinaNameFilter,new InputFilter.LengthFilter(30)});

		initedTitleBar();

		confirm_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				properties.clear();
				properties.put("mode", getLoginMode());
				// The attempt event is sent on every click, before any validation.
				BiTraceManager.getInstance().traceEvent(properties, "authentication_try");
				String idCard = dd_id_et.getIdCode();
				String name = dd_name_et.getText().toString();

				// Checks run in this order: name, number, then number format. Only the first
				// failure is toasted and traced, each with its own error code.
				if (TextUtils.isEmpty(name)) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.getInstance().toastMessage("请输入姓名");
						}
					});
					traceAuthenticationFail("10008");
				} else if (TextUtils.isEmpty(idCard)) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.getInstance().toastMessage("请输入证件号码");
						}
					});
					traceAuthenticationFail("10009");
				}else if (!idCardUtil.isIdcard(idCard)){
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.getInstance().toastMessage("请输入有效的证件号码");
						}
					});
					traceAuthenticationFail("10010");
				}
				else {
					// Only a number that passed isIdcard reaches the age step, so its length is
					// already known there.
					queryAuthenticateAge(idCard, name);

				}
			}
		});

		mCloseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing asks for confirmation in a full-screen dialog that a touch outside
				// cannot dismiss.
				View dialog_view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_id_code_close_dialog"), null);
				TextView switch_tv = (TextView) dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "switch_tv"));
				TextView continue_tv = (TextView) dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "continue_tv"));
				final Dialog dialog = new Dialog(ContextUtils.getCurrentActivity(), ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "fp__dialog_fullscreen"));
				dialog.setContentView(dialog_view);
				dialog.getWindow().setWindowAnimations(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "popwin_anim"));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// Continue only closes the dialog and leaves the form as it was.
				continue_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				switch_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching reports a user-cancel failure with code 1215 to the delegate,
						// then closes all managed windows and logs the account out.
						dialog.dismiss();
						ObterexError obterexError = ObterexError.getInstance();
						obterexError.setErrorInfo(
								1215,
								ObterexError.CGErrorUserCanceIDVerticial);
						handleSurveyResult(VERIFY_FAIL, obterexError);
						WindowManager.getInstance().clearWindows();
						ObterexAccount.getInstance().logout();
					}
				});
			}
		});

		dd_name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both text watchers refresh the confirm button's look after every edit.
				checkButtonState();
			}
		});

		dd_id_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkButtonState();
			}
		});

		SoftKeyBoardListener.setListener(ContextUtils.getCurrentActivity(),
				new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
					@Override
					public void keyBoardShow() {
						moveView(true);
					}

					@Override
					public void keyBoardHide() {
						// When the keyboard hides, the focused field gives up focus so its cursor
						// does not linger.
						if (dd_id_et.hasFocus()) {
							dd_id_et.clearFocus();
						} else if (dd_name_et.hasFocus()) {
							dd_name_et.clearFocus();
						}

					}
				});

		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				android.view.WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity()
						.getWindow().getAttributes();
				// Undoes the dimming applied in the constructor.
				lp.alpha = 1.0f; // 0.0-1.0
				ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
			}
		});

		// The page-show event is traced once per construction, after all listeners are installed.
		properties.clear();
		properties.put("mode", getLoginMode());
		BiTraceManager.getInstance().traceEvent(properties, "authentication_page_show");
	}

	private void traceAuthenticationFail(String errorCode) {
		properties.clear();
		properties.put("mode", getLoginMode());
		// Local failures pass fixed code strings here. Server errors pass their int value as a
		// string.
		properties.put("error_code", errorCode);
		BiTraceManager.getInstance().traceEvent(properties, "authentication_fail");
	}

	private String getLoginMode() {
		// mode 1手机 2 快速注册 3 微信 4 QQ 7 taptap
		ObterexAccount obterexAccount = ObterexAccount.getInstance();
		ObterexSession session = obterexAccount.getSession();
		ObterexAccountType accountType = session.getAccountType();
		// Maps the session's account type to a numeric mode string. Any type not listed yields an
		// empty string, which is still sent as the mode.
		return accountType == ObterexAccountType.Express ? "2" : accountType == ObterexAccountType.WeChat ? "3"
				: accountType == ObterexAccountType.QQ ? "4" : accountType == ObterexAccountType.TapTap ? "7"
				: accountType == ObterexAccountType.Mobile ? "1" : "";
	}

	private void moveView(boolean isMoveUp) {
	}

	private void checkButtonState() {
		String idCard =  dd_id_et.getIdCode();
		String name =  dd_name_et.getText().toString();

		// Only the background changes here: grey when either field is empty or the number fails
		// isIdcard, normal otherwise. The button stays clickable, which is why the click handler
		// repeats these checks.
		if (TextUtils.isEmpty(idCard)||!idCardUtil.isIdcard(idCard)||TextUtils.isEmpty(name)){
			confirm_bt.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(
					ContextUtils.getCurrentActivity(),"dd__account_confirm_grey_button")));
		}else {
			confirm_bt.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(
					ContextUtils.getCurrentActivity(),"dd__account_confirm_normal_button")));
		}



	}

	/**
	 * 初始化标题栏
	 */
	private void initedTitleBar() {
		// The global force-binding flag decides whether the close button shows. CONFIGURABLE
		// defers to the per-account setting and hides the button when that setting is true.
		IdcardClosedType mIsForceBindFlag = ObterexAccount.isForceBindingFlag;
		switch (mIsForceBindFlag) {
			case CLOSED:
				mCloseBt.setVisibility(View.GONE);
				break;
			case OPENED:
				mCloseBt.setVisibility(View.VISIBLE);
				break;
			case CONFIGURABLE:
				if (ObterexAccount.getInstance().isMissCloseBtInIdCard()) {
					mCloseBt.setVisibility(View.GONE);
				} else {
					mCloseBt.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Held in a field so the dialog's own button callbacks can dismiss it.
	 */
	private Dialog nonageDialog;

	/**
	 * 根据证件号计算年龄，区分未成年与成年流程
	 */
	private void queryAuthenticateAge(String idCard, String name) {
		int age;
		String dateStr = "";
		// The birth date is digits 7–14 of an 18-digit number, already yyyyMMdd. In a 15-digit
		// number it is digits 7–12, yyMMdd, and "19" is put in front to make the same format.
		if (idCard.length() == 15) {
			dateStr = "19" + idCard.substring(6, 12);
		} else if (idCard.length() == 18) {
			dateStr = idCard.substring(6, 14);
		}
		SimpleDateFormat simp = new SimpleDateFormat("yyyyMMdd");
		Date birthday = null;

		try {
			birthday = simp.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		age = getAgeByDate(birthday);

		// A negative age means the birth date is later than now. The method then returns silently,
		// with no toast and no trace.
		if (age < 0) {
			return;
		}
		if (age >= 0 && age < 18) {
			popNonageWindow(age, idCard, name);
		} else {
			popAdultWindow(idCard, name);
		}
	}

	private void popNonageWindow(int age, String idCard, String name) {
		String content;
		// Age bands: 0–7 gets the first tip, 8–15 the second, and 16–17 the third.
		if (age < 8) {
			content = ObterexAccount.tips_age8;
		} else if (age >= 8 && age < 16) {
			content = ObterexAccount.tips_age16;
		} else {
			content = ObterexAccount.tips_age18;
		}

		try {
			// Turns literal backslash-n sequences in the configured text into real line breaks.
			content = content.replace("\\n", "\n");
		}catch (Exception e){
			e.printStackTrace();
		}

		// Confirming the notice still submits through popAdultWindow. Re-entering closes it and
		// traces a failure, leaving the form open for editing.
		nonageDialog = SystemUtil.buildDialog(ContextUtils.getCurrentActivity(), "未成年提示", content, "确定", new Runnable() {
			@Override
			public void run() {
				if (nonageDialog != null) {
					nonageDialog.dismiss();
				}
				popAdultWindow(idCard, name);
			}
		}, "重新填写", new Runnable() {
			@Override
			public void run() {
				if (nonageDialog != null) {
					nonageDialog.dismiss();
				}
				traceAuthenticationFail("10011");
			}
		}, 13);
		// If the builder returns null, nothing is shown and no submission happens.
		if (nonageDialog != null && !nonageDialog.isShowing()) {
			nonageDialog.show();
		}
	}

	private void popAdultWindow(final String idCard, final String name) {
		// The loading dialog shown here is dismissed in handleSurveyResult on both success and
		// failure.
		showLoadingDialog();
		commitIdCard(idCard, name);
	}

	/**
	 * 提交用户的实名信息
	 *
	 * @param idCard
	 * @param name
	 */
	public void commitIdCard(final String idCard, final String name) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("method", "idCardVerified");
		parameters.put("fpid", ObterexAccount.getInstance().getSession().getFpid());
		// 接入信息
		parameters.put("game_id", ContextUtils.getGameId());

		// 实名认证校验服务开关，默认false不使用实名认证校验服务
		boolean check = LocalStorageUtils.retrieveBoolean(
				"is_idcard_verify_use_pay_service", false);
		// The check flag is sent only when the stored switch is true. check_way falls back to 2
		// when nothing is stored.
		if (check) {
			parameters.put("check", "true");
		}
		parameters.put("check_way", String.valueOf(LocalStorageUtils.retrieveInteger(
				"check_way", 2)));

		parameters.put("id_card", idCard);
		parameters.put("name", name);

		RequestHelper
				.request(parameters, new RequestHelper.OnRequestListener() {

					@Override
					public void onSuccess(JSONObject data) {
						// If reading code throws, code stays 0 and the reply counts as a failure.
						// If code was read but msg is missing, code keeps its value and msg stays
						// null. pi stays null whenever the reply has no pi key.
						int code = 0;
						String pi = null;
						String msg = null;
						try {
							code = data.getInt("code");
							// 0：校验失败 1：校验成功 2：未获取到第三方验证结果
							msg = data.getString("msg");
							if (data.has("pi")) {
								pi = data.getString("pi");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both success and no-result mark the session verified, store the number
						// and persist the session before the result is handled.
						if (code == VERIFY_SUCCESS || code == VERIFY_UNKNOW) {
							ObterexAccount.getInstance().getSession().setIdCardVerify(true);
							ObterexAccount.getInstance().getSession().setIdCard(idCard);
							ObterexAccount.getInstance().getSession().save();
						}

						// The PI, possibly null, and the raw code are saved for every reply,
						// failures included.
						ObterexSdk.saveUserIdcardPI(pi);
						ObterexSdk.saveVerifyIdCardStatus(code);

						// A failure is reported with the server's code and message.
						handleSurveyResult(code, code == VERIFY_FAIL ? ObterexError.getInstance().setErrorInfo(code,
								TextUtils.isEmpty(msg) ? ObterexError.ErrorNone : msg) : null);

					}

					@Override
					public void onError(final ObterexError error) {

						// The error path is posted to the UI thread. Unlike the reply path, it
						// also traces the failure, using the error's int value.
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleSurveyResult(VERIFY_FAIL, error);
								traceAuthenticationFail(String.valueOf(error.getIntValue()));
							}
						});
					}

				});
	}

	/**
	 * 处理实名认证结果
	 *
	 */
	private void handleSurveyResult(int verify_state, ObterexError obterexError) {

		ObterexAccount.Delegate delegate = ObterexAccount.getInstance().getDelegate();

		// Any state other than 0, 1 or 2 matches no case and does nothing here.
		switch (verify_state) {
			case VERIFY_FAIL:
				ToastUtil.getInstance().toastMessage("实名认证失败！");
				dismissLoadingDialog();
				if (delegate != null) {
					delegate.OnAccountRealNameAuthError(obterexError);
				}
				break;
			case VERIFY_SUCCESS:
			case VERIFY_UNKNOW:
				// On success, all managed windows close before the toast. Social info is then
				// bound, the delegate is notified, and success is traced last.
				WindowManager.getInstance().clearWindows();
				ToastUtil.getInstance().toastMessage("实名认证成功！");
				dismissLoadingDialog();
				ObterexAccount.getInstance().bindSocialInfo();
				if (delegate != null) {
					delegate.onBindIdCardSuccessed();
				}
				properties.clear();
				properties.put("mode", getLoginMode());
				BiTraceManager.getInstance().traceEvent(properties, "authentication_success");
				break;
		}

	}


	/**
	 * 根据日期计算当前的年龄
	 *
	 * @param date
	 */
	private int getAgeByDate(Date date) {
		Calendar cal = Calendar.getInstance();
		// Returns -1 when the birth date is later than the current time.
		if (cal.getTimeInMillis() - date.getTime() < 0) { // 出生日期晚于当前时间，无法计算
			return -1;
		}
		// 当前年月日
		int nowYear = cal.get(Calendar.YEAR);
		int nowMonth = cal.get(Calendar.MONTH);
		int nowDay = cal.get(Calendar.DAY_OF_MONTH);
		// Today's fields must be read before setTime overwrites the calendar with the birth date.
		cal.setTime(date);
		// 出生年月日
		int birthYear = cal.get(Calendar.YEAR);
		int birthMonth = cal.get(Calendar.MONTH);
		int birthDay = cal.get(Calendar.DAY_OF_MONTH);
		// 计算年龄
		int age = nowYear - birthYear;
		// 计算月份
		if (nowMonth <= birthMonth) {
			if (nowMonth == birthMonth) {
				if (nowDay < birthDay) {
					--age;
				}
			} else {
				--age;
			}
		}
		// The result is the year difference minus one when this year's birthday is still ahead:
		// either an earlier month, or the same month with an earlier day. For example, a year
		// difference of 18 with the birthday next month gives 17, which sends the user to the
		// minor notice.
		return age;
	}

	@Override
	protected void windowFinish() {

	}

	@Override
	public String getWindowType() {
		return null;
	}
}
