/*
 * Runs two repeating anti-addiction checks for the signed-in account on a main-thread Handler. One
 * loop reports a minor's play time to a server, and the other repeatedly warns an unverified or
 * guest account. antiAddictionVerification resets both loops through clearGameMessage, then starts
 * one of them or reports an immediate allow through the Delegate. Each handled message stamps its
 * last-fire time, runs its check and reposts itself unless its stop flag is set. saveGameData and
 * sendGameData pause and resume a running loop through one stored remaining delay, and setConfig
 * changes the intervals and guest rules on the single shared instance.
 */
package com.obterex.sdk.account.AntiAddiction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.RequestHelper;
import com.obterex.sdk.account.bean.AntiAddictionVerificationBean;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionVerification {

	private static final String LOG_TAG = "AntiAddictionVerification";
	/**
	 * Only an ID-verified age from 1 to 17 inclusive starts the minor loop; a verified age of 18
	 * is allowed at once.
	 */
	private static final int legalAge = 18; //国家法定上网年龄
	/**
	 * Used as Message.what codes; each loop removes its own code before posting again, so at most
	 * one of each is pending.
	 */
	private static final int CHECK_MINOR_GAME_DURATION_MESSAGE = 101;
	private static final int CHECK_GUEST_GAME_DURATION_MESSAGE = 102;
	/**
	 * While this stays false, notCertified returns early for guest accounts, so they get no
	 * warning loop.
	 */
	private static boolean enableShowGuestLimit = false; //是否开启游客提醒
	private static boolean mRequiredBindSocial = true; //游客是否需要绑定第三方账号
	private static boolean minorRestrictionTest = false; //测试模式：请求附带当前时间，并使用默认心跳间隔
	/**
	 * Minutes; used both as the repost delay (times 60000 ms) and as the minutes added to the
	 * reported interval_time.
	 */
	private static int minorIntervalTime = 5; //小于18周岁心跳时间间隔分钟
	private static AntiAddictionVerification instance = new AntiAddictionVerification();
	private int guestIntervalTime = 5; //游客上下线时间检查间隔分钟
	private boolean guestRestrictionTest = false; //测试模式：使用默认心跳间隔检查游客
	/**
	 * True from the start of a minor loop until its first server reply, so the first reply always
	 * reaches the delegate.
	 */
	private boolean isMinorFirstSend = false;
	private boolean isGuestFirstSend = false;
	/**
	 * True means the loop must not repost itself and save/resume do nothing; clearGameMessage sets
	 * both flags back to true.
	 */
	private boolean isStopCheckMinorGame = true;//计时器是否停止计时
	private boolean isStopCheckGuestGame = true;
	/**
	 * SystemClock.uptimeMillis of the latest handled message; 0 means the loop has not fired since
	 * the last clear, which save/resume treat as nothing to do.
	 */
	private long minorLastSend = 0;
	private long guestLastSend = 0;
	/**
	 * Shared by both loops; holds the last computed or restored remaining delay in ms.
	 */
	private long surplusIntervalTime = 0;


	public interface Delegate {
		/**
		 * isAllow false always comes with an error set on the bean; true comes either with no
		 * error or with duration and holiday data.
		 */
		public void onAntiAddictioncCallable(final boolean isAllow, final AntiAddictionVerificationBean bean);
	}

	private Delegate delegate;

	private AntiAddictionVerification() {
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public static AntiAddictionVerification getInstance() {
		return instance;
	}

	/**
	 * Only keys present change a setting; a value of the wrong type throws JSONException after the
	 * earlier keys are already applied.
	 */
	public void setConfig(JSONObject config) throws JSONException {
		if (config.has("enable_show_guest_limit")) {
			enableShowGuestLimit = config.getBoolean("enable_show_guest_limit");
		}
		if (config.has("minor_online_interval_time")) {
			minorIntervalTime = config.getInt("minor_online_interval_time");
		}
		if (config.has("minor_online_restrictions_test")) {
			minorRestrictionTest = config.getBoolean("minor_online_restrictions_test");
		}
		if (config.has("guest_online_interval_time")) {
			guestIntervalTime = config.getInt("guest_online_interval_time");
		}
		if (config.has("guest_online_restrictions_test")) {
			guestRestrictionTest = config.getBoolean("guest_online_restrictions_test");
		}

		if (config.has("required_bind_social")) {
			mRequiredBindSocial = config.getBoolean("required_bind_social");
		}
	}

	private String getFpid() {
		return ObterexSession.getInstance().getFpid();
	}

	private String getIdCard() {
		return ObterexSession.getInstance().getIdCard();
	}

	private ObterexAccountType getObterexAccountType() {
		return ObterexSession.getInstance().getAccountType();
	}

	/**
	 * Results are dropped silently when no delegate is set.
	 */
	private void callback(final boolean isAllow, AntiAddictionVerificationBean bean) {
		if (delegate != null && bean != null)
			delegate.onAntiAddictioncCallable(isAllow, bean);
	}


	/**
	 * Example: verified with age 15 starts the minor loop; unverified with age -1 starts the guest
	 * loop; verified age 20, or unverified age 0, falls to the else branch and is allowed at once.
	 */
	public void antiAddictionVerification(int current_age, boolean verify_idcard_status) {

		// Clears first so a new verification never inherits the pending messages or flags of a
		// previous account.
		clearGameMessage();

		if (verify_idcard_status && current_age > 0 && current_age < legalAge) {

			certified();

		} else if (!verify_idcard_status && current_age == -1) {

			notCertified();

		} else {

			AntiAddictionVerificationBean bean = new AntiAddictionVerificationBean();
			bean.setFpid(getFpid());
			bean.setObterexAccountType(getObterexAccountType());
			callback(true, bean);
		}
	}

	/**
	 * Looper.getMainLooper makes every check and repost run on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHECK_MINOR_GAME_DURATION_MESSAGE:
					// Stamped before the check so saveMinorGameData measures elapsed time from
					// this firing.
					minorLastSend = SystemClock.uptimeMillis();
					LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "MINOR_GAME_DURATION_MESSAGE minorLastSend:" + minorLastSend);
					checkMinorsGameDuration();
					break;

				case CHECK_GUEST_GAME_DURATION_MESSAGE:
					guestLastSend = SystemClock.uptimeMillis();
					LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "CHECK_GUEST_GAME_DURATION_MESSAGE guestLastSend:" + guestLastSend);
					checkGuestGameDuration();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Flags are set before the immediate post so the first check runs with isMinorFirstSend true
	 * and may reschedule.
	 */
	private void certified() {

		if (handler != null) {
			removeMinorGameGurationMessage();
			isStopCheckMinorGame = false;
			isMinorFirstSend = true;
			handler.sendEmptyMessage(CHECK_MINOR_GAME_DURATION_MESSAGE);
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send anti-addiction msg");
		}
	}

	/**
	 * Accounts that isGuest rejects always start the loop; guests start it only when
	 * enableShowGuestLimit is true.
	 */
	private void notCertified() {

		if (isGuest() && !enableShowGuestLimit)
			return;

		if (handler != null) {
			removeGuestGameGurationMessage();
			isStopCheckGuestGame = false;
			isGuestFirstSend = true;
			handler.sendEmptyMessage(CHECK_GUEST_GAME_DURATION_MESSAGE);
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send anti-addiction msg");
		}
	}


	/**
	 * Each firing reports not-allowed: code 2306 for a guest when a social binding is required,
	 * otherwise 2305, then schedules the next warning.
	 */
	private void checkGuestGameDuration() {

		ObterexError error = ObterexError.getInstance();
		AntiAddictionVerificationBean bean = new AntiAddictionVerificationBean();
		bean.setFpid(getFpid());
		bean.setObterexAccountType(getObterexAccountType());

		if (isGuest() && mRequiredBindSocial) { //绑定第三方

			error.setErrorInfo(2306, ObterexError.GuestPlayLimit);

		} else { //第三方绑定身份证提示

			error.setErrorInfo(2305, ObterexError.NeedBindIdCard);
		}

		bean.setObterexError(error);
		callback(false, bean);
		sendGuestAntiAddictionMsg();
		LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "guest send anti-addiction msg");
	}

	/**
	 * A guest is an Express-group account with no platform ids, no email and no mobile; any one of
	 * these makes it a non-guest.
	 */
	private boolean isGuest() {
		return (getObterexAccountType().getGroup().equals(ObterexAccountType.Group.Express) && (ObterexAccount.getInstance().getPlatofrmIds() == null || ObterexAccount.getInstance().getPlatofrmIds().size() == 0) && TextUtils.isEmpty(ObterexSession.getInstance().getEmail()) && TextUtils.isEmpty(ObterexSession.getInstance().getMobile()));
	}

	/**
	 * Reads the map stored under the fpid key, or returns a new map with online_time and
	 * offline_time at 0; a new map is not saved here.
	 */
	private HashMap<String, Integer> readOrCreateTable(String fpid) {
		HashMap<String, Integer> result = (HashMap<String, Integer>) LocalStorageUtils.readObject(fpid);

		if (result == null) {
			result = new HashMap<String, Integer>();
			result.put("online_time", 0);
			result.put("offline_time", 0);
		}

		return result;
	}

	private void sendGuestAntiAddictionMsg() {
		if (handler != null && !isStopCheckGuestGame) {
			removeGuestGameGurationMessage();
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send guest anti-addiction msg delay!");
			if (guestRestrictionTest) {
				handler.sendEmptyMessageDelayed(CHECK_GUEST_GAME_DURATION_MESSAGE, ObterexAccount.ANTIADDICTION_HEART_BEAT_DEFAULT);
			} else {
				// Example: the default 5 minutes gives 5 * 60 * 1000 = 300000 ms.
				handler.sendEmptyMessageDelayed(CHECK_GUEST_GAME_DURATION_MESSAGE, guestIntervalTime * 60 * 1000);
			}
		}
	}


	private void removeGuestGameGurationMessage() {
		if (handler != null) {
			handler.removeMessages(CHECK_GUEST_GAME_DURATION_MESSAGE);
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "removeMessages CHECK_GUEST_GAME_DURATION_MESSAGE!");
		}
	}


	/**
	 * Cancels the pending warning and stores how long remained. Example: 5 minute interval, 120000
	 * ms since the last firing, stores 300000 - 120000 = 180000.
	 */
	private void saveGuestGameData() {

		if (guestLastSend != 0 && !isStopCheckGuestGame) {

			removeGuestGameGurationMessage();

			// uptimeMillis pauses during deep sleep, so sleep time does not count as elapsed; a
			// negative difference is clamped to 0.
			long differenceTime = SystemClock.uptimeMillis() - guestLastSend;
			if (differenceTime < 0) {
				differenceTime = 0;
			}

			if (guestRestrictionTest) {
				surplusIntervalTime = ObterexAccount.ANTIADDICTION_HEART_BEAT_DEFAULT - differenceTime;
			} else {
				surplusIntervalTime = guestIntervalTime * 60 * 1000 - differenceTime;
			}

			if (surplusIntervalTime < 0) {
				surplusIntervalTime = 0;
			}

			LocalStorageUtils.save("surplus_interval_time", surplusIntervalTime);
		}

		LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "Guest Cycle remaining time!--> guestLastSend:" + guestLastSend + " isStopCheckGuestGame:" + isStopCheckGuestGame + " surplusIntervalTime:" + surplusIntervalTime);
	}

	/**
	 * Reposts the warning after the stored remainder; with nothing stored the default 0 fires it
	 * at once.
	 */
	private void sendGuestGameData() {

		if (guestLastSend != 0 && handler != null && !isStopCheckGuestGame) {

			removeGuestGameGurationMessage();
			surplusIntervalTime = LocalStorageUtils.retrieveLong("surplus_interval_time", 0l);
			handler.sendEmptyMessageDelayed(CHECK_GUEST_GAME_DURATION_MESSAGE, surplusIntervalTime);
			LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "Guest send remaining time!--> " + surplusIntervalTime);
		}
	}

	/**
	 * When stored check_way is nonzero and verify_idcard_status is 2, nothing is sent and nothing
	 * reposts the message, so the loop ends until verification starts it again.
	 */
	private void checkMinorsGameDuration() {

		int checkway = LocalStorageUtils.retrieveInteger("check_way", 0);
		int status = LocalStorageUtils.retrieveInteger("verify_idcard_status", 0);

		if (!(checkway != 0 && status == 2)) {

			final HashMap<String, String> verify_params = new HashMap<String, String>();
			verify_params.put("method", "onlineTime");
			verify_params.put("game_id", ContextUtils.getGameId());
			verify_params.put("fpid", getFpid());
			verify_params.put("id_card", getIdCard());

			if (minorRestrictionTest) {
				try {
					verify_params.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final int offline_time = ObterexSession.getInstance().getOfflineTime();

			// Example: offline time 0 and interval 5 send "0" on the first request and "5" later;
			// after a failed request the next one sends 5 + 5 = 10.
			verify_params.put("interval_time", String.valueOf(isMinorFirstSend ? offline_time : offline_time + minorIntervalTime));
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "heartbeat sendRequest parameters = " + verify_params.toString());

			final ObterexError obterexError = ObterexError.getInstance();

			RequestHelper.request(verify_params, false, new RequestHelper.OnRequestListener() {
				@Override
				public void onSuccess(JSONObject data) {
					try {

						// Once a request succeeds, the carried-over minutes are reset to 0 so they
						// are not reported twice.
						if (offline_time != 0) {
							ObterexSession.getInstance().setOfflineTime(0);
						}

						int isHoliday = data.getInt("is_holiday");
						int duration = data.getInt("surplus_time");

						// After the first reply the delegate hears only when surplus_time is 10 or
						// less; duration and holiday flag are passed as strings.
						if (isMinorFirstSend || duration <= 10) {
							isMinorFirstSend = false;
							final AntiAddictionVerificationBean bean = new AntiAddictionVerificationBean();
							bean.setFpid(getFpid());
							bean.setObterexAccountType(getObterexAccountType());
							bean.setDuration("" + duration);
							bean.setIsHoliday("" + isHoliday);
							callback(true, bean);
						}

						// Reposts whether or not the delegate was called.
						sendMinorAntiAddictionMsg();
						LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "onlinetime return successful:  " + data.toString());
					} catch (JSONException e) {

						if (isMinorFirstSend) {
							isMinorFirstSend = false;
							final AntiAddictionVerificationBean bean = new AntiAddictionVerificationBean();
							bean.setObterexError(ObterexError.getInstance().setErrorInfo(1208, ObterexError.FailedToParseAccountResponse));
							bean.setFpid(getFpid());
							bean.setObterexAccountType(getObterexAccountType());
							callback(false, bean);
						}

						e.printStackTrace();
					}
				}

				@Override
				public void onError(ObterexError error) {
					// obterexError is the instance taken before the request, filled here with the
					// server's code and message.
					int error_code = error.getIntValue();
					obterexError.setErrorInfo(error_code, error.getErrorMsg());

					AntiAddictionVerificationBean bean = new AntiAddictionVerificationBean();
					bean.setObterexError(obterexError);
					bean.setFpid(getFpid());
					bean.setObterexAccountType(getObterexAccountType());

					// 2501 stops the loop without a callback; 2502 to 2504 report and keep going;
					// any other code reports only on the first send, carries the interval forward
					// and keeps going.
					switch (error_code) {
						case 2501:
							isStopCheckMinorGame = true;
							break;

						case 2502:
						case 2503:
						case 2504:
							callback(false, bean);
							sendMinorAntiAddictionMsg();
							break;

						default:
							if (isMinorFirstSend) {
								callback(false, bean);
							}
							// Parses back the interval_time string that was sent, so the next
							// request adds another interval on top of it.
							int minor_time = Integer.valueOf(verify_params.get("interval_time"));
							ObterexSession.getInstance().setOfflineTime(minor_time);
							sendMinorAntiAddictionMsg();
					}

					// Any error ends the first-send phase, whichever branch ran.
					if (isMinorFirstSend) {
						isMinorFirstSend = false;
					}

					LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, " fpid: " + getFpid() + " onlinetime return error:  " + error.toJsonString());
				}
			});
		}
	}

	private void sendMinorAntiAddictionMsg() {
		if (handler != null && !isStopCheckMinorGame) {
			removeMinorGameGurationMessage();
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "send anti-addiction msg delay!");
			if (minorRestrictionTest) {
				handler.sendEmptyMessageDelayed(CHECK_MINOR_GAME_DURATION_MESSAGE, ObterexAccount.ANTIADDICTION_HEART_BEAT_DEFAULT);
			} else {
				handler.sendEmptyMessageDelayed(CHECK_MINOR_GAME_DURATION_MESSAGE, minorIntervalTime * 60 * 1000);
			}
		}
	}

	private void removeMinorGameGurationMessage() {
		if (handler != null) {
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "removeMessages CHECK_MINOR_GAME_DURATION_MESSAGE!");
			handler.removeMessages(CHECK_MINOR_GAME_DURATION_MESSAGE);
		}
	}


	/**
	 * Same as saveGuestGameData for the minor loop, writing the same storage key.
	 */
	private void saveMinorGameData() {


		if (minorLastSend != 0 && !isStopCheckMinorGame) {

			removeMinorGameGurationMessage();

			long differenceTime = SystemClock.uptimeMillis() - minorLastSend;
			if (differenceTime < 0) {
				differenceTime = 0;
			}

			if (minorRestrictionTest) {
				surplusIntervalTime = ObterexAccount.ANTIADDICTION_HEART_BEAT_DEFAULT - differenceTime;
			} else {
				surplusIntervalTime = minorIntervalTime * 60 * 1000 - differenceTime;
			}

			if (surplusIntervalTime < 0) {
				surplusIntervalTime = 0;
			}

			LocalStorageUtils.save("surplus_interval_time", surplusIntervalTime);
		}
		LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "Minor Cycle remaining time!--> minorLastSend:" + minorLastSend + " isStopCheckMinorGame:" + isStopCheckMinorGame + " surplusIntervalTime:" + surplusIntervalTime);
	}


	/**
	 * Resumes the minor loop from the stored remainder, mirroring sendGuestGameData.
	 */
	private void sendMinorGameData() {
		if (minorLastSend != 0 && handler != null && !isStopCheckMinorGame) {
			LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "Minor send remaining time!--> " + surplusIntervalTime);
			removeMinorGameGurationMessage();
			surplusIntervalTime = LocalStorageUtils.retrieveLong("surplus_interval_time", 0l);
			handler.sendEmptyMessageDelayed(CHECK_MINOR_GAME_DURATION_MESSAGE, surplusIntervalTime);

		}
	}

	/**
	 * Guest is saved first, so when both loops run the stored remainder is the minor's, and both
	 * resumes read that value.
	 */
	public void saveGameData() {

		saveGuestGameData();

		saveMinorGameData();
	}

	public void sendGameData() {

		sendGuestGameData();

		sendMinorGameData();

	}


	/**
	 * Zeroing the last-fire times turns save/resume into no-ops until a loop fires again.
	 */
	public void clearGameMessage() {
		isStopCheckGuestGame = true;
		isStopCheckMinorGame = true;
		isGuestFirstSend = false;
		isMinorFirstSend = false;
		guestLastSend = 0;
		minorLastSend = 0;
		removeGuestGameGurationMessage();
		removeMinorGameGurationMessage();
		LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "removeGameMessage!");
	}


	/**
	 * One-off not-allowed report: true gives code 2305, false gives 2306; no timer is started or
	 * cancelled.
	 */
	public void needBindOrGuestPlay(boolean isBind) {
		AntiAddictionVerificationBean bean = new AntiAddictionVerificationBean();
		bean.setFpid(getFpid());
		bean.setObterexAccountType(getObterexAccountType());

		ObterexError error = ObterexError.getInstance();

		if (isBind) { //绑定身份证提示
			error.setErrorInfo(2305, ObterexError.NeedBindIdCard);
		} else { //游客限制，需绑定第三方
			error.setErrorInfo(2306, ObterexError.GuestPlayLimit);
		}

		bean.setObterexError(error);
		callback(false, bean);
		LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "needBindOrGuestPlay:" + isBind);
	}

}
