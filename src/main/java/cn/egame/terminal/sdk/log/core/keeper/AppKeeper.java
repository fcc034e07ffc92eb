/*
 * Persists the logging SDK's settings and timestamps in one private SharedPreferences file, so
 * values survive process restarts and are shared by every caller in the same app. Each setter
 * opens an editor, writes a single key and calls commit. Each getter reads that key back with a
 * fixed default. The methods form independent static pairs, so no call order is required, but a
 * getter keeps returning its default until the matching setter has run once.
 */
package cn.egame.terminal.sdk.log.core.keeper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存储
 */
public class AppKeeper {
	
	/**
	 * SDK配置存储名称
	 */
	private static final String KEEPER_NAME="cn_egame_sdk_log";
	/**
	 * 存储SDK KEY
	 */
	private static final String KEY_APP_KEY="app_key";
	
	/**
	 * 存储渠道ID
	 */
	private static final String KEY_CHANNEL_ID="channel_id";
	
	/**
	 * 终端来源
	 */
	private static final String KEY_FROM="from";
	
	/**
	 * 存储SESSION存在的时间
	 */
	private static final String KEY_SESSION_TIME="session_time";
	/**
	 * 存储SESSION ID
	 */
	private static final String KEY_SESSION_ID="session_id";
	/**
	 * 存储埋点策略
	 */
	private static final String KEY_RECORD_POLICY="record_policy";

	/**
	 * 存储日志URL
	 */
	private static final String KEY_LOG_URL="log_url";
	
	/**
	 * 存储更新配置信息的时间
	 */
	private static final String KEY_UPDATE_CONFIG_TIME="update_cfg_time";
	/**
	 * 存储上传错误日志的时间
	 */
	private static final String KEY_UPLOAD_ERRORLOG_TIME="upload_errorlog_time";
	
	/**
	 * Every accessor goes through this lookup, so all keys share the one file named by
	 * KEEPER_NAME; MODE_PRIVATE keeps it to the calling app.
	 */
	private static SharedPreferences getSP(Context context){
		return context.getSharedPreferences(KEEPER_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 设置SDK KEY
	 * @param context
	 * @param appKey
	 */
	public static void setAppKey(Context context,String appKey){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(KEY_APP_KEY, appKey);
		// commit writes the change to storage before returning, unlike apply, which writes in the
		// background.
		editor.commit();
	}
	
	/**
	 * 获取SDK KEY
	 * @param context
	 * @return
	 */
	public static String getAppKey(Context context){
		SharedPreferences pref=getSP(context);
		// Returns an empty string, not null, when no key has been stored.
		return pref.getString(KEY_APP_KEY, "");
	}
	
	/**
	 * 设置渠道ID
	 * @param context
	 * @param channelId
	 */
	public static void setChannelId(Context context,String channelId){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(KEY_CHANNEL_ID, channelId);
		editor.commit();
	}
	
	/**
	 * 获取渠道ID
	 * @param context
	 * @return
	 */
	public static String getChannelId(Context context){
		SharedPreferences pref=getSP(context);
		// Empty string when no channel has been stored.
		return pref.getString(KEY_CHANNEL_ID, "");
	}
	
	/**
	 * 设置终端来源
	 * @param context
	 * @param from
	 */
	public static void setFrom(Context context,String from){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(KEY_FROM,from);
		editor.commit();
	}
	
	/**
	 * 获取终端来源
	 * @param context
	 * @return
	 */
	public static String getFrom(Context context){
		SharedPreferences pref=getSP(context);
		// Defaults to "game" rather than empty, so callers get "game" until setFrom has been
		// called.
		return pref.getString(KEY_FROM, "game");
	}
	
	
	/**
	 * 设置SESSION时间
	 * @param context
	 * @param time
	 */
	public static void setSessionTime(Context context,long time){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		// Stored as a long in whatever unit the caller passes; nothing here converts or checks it.
		editor.putLong(KEY_SESSION_TIME, time);
		editor.commit();
	}
	
	/**
	 * 获取SESSION时间
	 * @param context
	 * @return
	 */
	public static long getSessionTime(Context context){
		SharedPreferences pref=getSP(context);
		// 0 means no session time has been stored yet.
		return pref.getLong(KEY_SESSION_TIME, 0);
	}

	/**
	 * 设置SESSION ID
	 * @param context
	 * @param sessionId
	 */
	public static void setSessionId(Context context,String sessionId){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(KEY_SESSION_ID, sessionId);
		editor.commit();
	}
	
	/**
	 * 获取SESSION ID
	 * @param context
	 * @return
	 */
	public static String getSessionId(Context context){
		SharedPreferences pref=getSP(context);
		// Empty string when no session ID has been stored, the same default the other string
		// getters use.
		return pref.getString(KEY_SESSION_ID, "");
	}
	
	
	/**
	 * 设置埋点渠道策略
	 * @param context
	 * @param policy
	 */
	public static void setRecordPolicy(Context context,int policy){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt(KEY_RECORD_POLICY, policy);
		editor.commit();
	}
	
	/**
	 * 获取埋点渠道策略
	 * @param context
	 * @return
	 */
	public static int getRecordPolicy(Context context){
		SharedPreferences pref=getSP(context);
		// Defaults to 1 when nothing is stored, so an unset policy reads the same as an explicit
		// setRecordPolicy(context, 1).
		return pref.getInt(KEY_RECORD_POLICY, 1);
	}
	
	/**
	 * 设置日志地址
	 * @param context
	 * @param logUrl
	 */
	public static void setLogUrl(Context context,String logUrl){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(KEY_LOG_URL, logUrl);
		editor.commit();
	}
	
	/**
	 * 获取日志地址
	 * @param context
	 * @return
	 */
	public static String getLogUrl(Context context){
		SharedPreferences pref=getSP(context);
		return pref.getString(KEY_LOG_URL, "");
	}
	
	/**
	 * 设置更新配置信息的时间
	 * @param context
	 * @param time
	 */
	public static void setUpdateCfgTime(Context context,long time){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putLong(KEY_UPDATE_CONFIG_TIME, time);
		editor.commit();
	}
	
	
	/**
	 * 获取更新配置的时间
	 * @param context
	 * @return
	 */
	public static long getUpdateCfgTime(Context context){
		SharedPreferences pref=getSP(context);
		// 0 when never recorded, so elapsed time measured from it on first use equals the current
		// time itself.
		return pref.getLong(KEY_UPDATE_CONFIG_TIME, 0);
	}
	
	/**
	 * 设置上传错误日志的时间
	 * @param context
	 * @param time
	 */
	public static void setUploadErrorLogTime(Context context,long time){
		SharedPreferences pref=getSP(context);
		SharedPreferences.Editor editor=pref.edit();
		editor.putLong(KEY_UPLOAD_ERRORLOG_TIME, time);
		editor.commit();
	}
	
	/**
	 * 获取上传错误日志的时间
	 * @param context
	 * @return
	 */
	public static long getUploadErrorLogTime(Context context){
		SharedPreferences pref=getSP(context);
		// Same default of 0 as the config time, with the same effect on elapsed-time checks.
		return pref.getLong(KEY_UPLOAD_ERRORLOG_TIME, 0);
	}
	
}
