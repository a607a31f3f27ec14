/*
 * Holds the security SDK components as shared static state and wraps calls to them.
 * initSecurityGuard must succeed first: it initializes the SDK, then fetches and sets up the
 * unified and FC components that the other methods read. processFcContent and runFc relay SDK
 * action callbacks, translated to the DataCollector action enum, to the listener kept in
 * processListener. collectSecurityFactors asks the unified component for factors and adds extra
 * entries before returning the map.
 */
package wua.info;

import app.collect.net.DeviceInfo;

import app.collect.StringTable;
import app.collect.util.Logger;

import android.content.Context;
import android.util.Base64;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.middletier.IUnifiedSecurityComponent;
import com.alibaba.wireless.security.open.middletier.fc.FCAction;
import com.alibaba.wireless.security.open.middletier.fc.IFCActionCallback;
import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;
import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;
import com.gamesec.DataCollector;
import com.gamesec.IFCProcessListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class WuaSecurityManager {
	
	/**
	 * Map keys for SDK parameters and result entries, built once at class load.
	 */
	public static final String initKey = StringTable.decode("");
    public static final String factorKey = StringTable.decode("");
    public static final String sessionKey = StringTable.decode("");
    public static final String typeKey = StringTable.decode("");
    public static final String bizKey = StringTable.decode("");

    static {
        StringTable.decode("");
    }

    public static final String scenarioKey = StringTable.decode("");
    public static final String fcVersionKey = StringTable.decode("");
    public static final String fcStatusKey = StringTable.decode("");
	/**
	 * Shared by both FC methods and read only when a callback fires, so each new call to either
	 * method redirects callbacks still pending from an earlier call to the new listener.
	 */
	public static IFCProcessListener processListener = null;
	public static IUnifiedSecurityComponent unifiedComponent = null;
	public static IFCComponent fcComponent = null;

	/**
	 * Asks the FC component whether this scenario and context need processing and starts
	 * processing only if so; does nothing before setup has produced fcComponent. The returned
	 * value is false on every path, and exceptions are printed and swallowed.
	 */
	public static synchronized boolean processFcContent(int scenario,
			HashMap fcContext, IFCComponent.ResponseHeaderType headerType,
			IFCProcessListener callback) {
		boolean skip = false;
		processListener = callback;
		try {
			if (fcComponent != null
					&& fcComponent.needFCProcessOrNot(scenario, fcContext,
							headerType)) {
				IFCActionCallback fcActionCallback = new IFCActionCallback() {
					public void onPreAction(long id, boolean flag) {
						processListener.onFCProcessOrNotPreAction(id, flag);
					}
					public void onAction(long id, FCAction.FCMainAction action,
							long code, HashMap extras) {
						// Each SDK action is passed on as the DataCollector value of the same
						// name; an action outside these five cases is not forwarded.
						switch (action) {
						case SUCCESS:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.SUCCESS, code,
									extras);
							break;
						case FAIL:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.FAIL, code,
									extras);
							break;
						case CANCEL:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.CANCEL, code,
									extras);
							break;
						case RETRY:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.RETRY, code,
									extras);
							break;
						case TIMEOUT:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.TIMEOUT, code,
									extras);
							break;
						}
					}
				};
				fcComponent.processFCContent(scenario, fcContext,
						fcActionCallback, headerType);
			}
		} catch (SecException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return skip;
	}

	/**
	 * Same relay as processFcContent, but runs doFC directly without first asking whether
	 * processing is needed.
	 */
	public static synchronized void runFc(IFCProcessListener callback,
			HashMap fcContext, IFCComponent.ResponseHeaderType headerType) {
		processListener = callback;
		try {
			if (fcComponent != null) {
				IFCActionCallback fcActionCallback = new IFCActionCallback() {
					public void onPreAction(long id, boolean flag) {
						processListener.onFCProcessOrNotPreAction(id, flag);
					}

					public void onAction(long id, FCAction.FCMainAction action,
							long code, HashMap extras) {
						switch (action) {
						case SUCCESS:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.SUCCESS, code,
									extras);
							break;
						case FAIL:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.FAIL, code,
									extras);
							break;
						case CANCEL:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.CANCEL, code,
									extras);
							break;
						case RETRY:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.RETRY, code,
									extras);
							break;
						case TIMEOUT:
							processListener.onFCProcessOrNotOnAction(id,
									DataCollector.WUA_RESPONSE_FCMainAction.TIMEOUT, code,
									extras);
							break;
						}
					}
				};
				fcComponent.doFC(fcActionCallback, fcContext, headerType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the bytes of the FC challenge data as URL-safe Base64. Returns an empty string if
	 * encoding fails or if fcComponent is null, since the resulting exception is caught.
	 */
	public static synchronized String getChallengeBase64() {
		String base64Data = "";
		try {
			base64Data = Base64.encodeToString(fcComponent.getChallengeData()
					.getBytes(StringTable.decode("")), Base64.URL_SAFE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return base64Data;
	}

	public static synchronized void initSecurityGuard(Context context) {
		StringTable.decode("");
		StringTable.decode("");
		try {
			// A non-null unifiedComponent marks a finished setup, so repeat calls, such as the one
			// from WuaInfoInitThread after a warmup, return at once.
			if (unifiedComponent != null) {
				return;
			}
			// A non-zero result from the initializer means failure; the fields stay null, so a
			// later call tries again.
			if (SecurityGuardManager.getInitializer().initialize(context) != 0) {
				Logger.logInfo(
						StringTable.decode(""),
						StringTable.decode("") + DataCollector.RUN_STATUS.FAIL);
				return;
			}
			Logger.logInfo(
					StringTable.decode(""),
					StringTable.decode("") + DataCollector.RUN_STATUS.SUCCESS);
			long startTime = System.currentTimeMillis();
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(context);
			ISecurityBodyComponent securityBodyComp = securityGuardManager
					.getInterface(ISecurityBodyComponent.class);
			// Assigned before the FC component is set up; if any later step throws, the catch
			// clears both fields again.
			unifiedComponent = securityGuardManager
					.getInterface(IUnifiedSecurityComponent.class);
			HashMap extraInfo = new HashMap();
			extraInfo.put(initKey, "");
			unifiedComponent.init(extraInfo);
			fcComponent = securityGuardManager
					.getInterface(IFCComponent.class);
			HashMap setupfcExtraInfo = new HashMap();
			// FC setup receives a single option whose value is true.
			setupfcExtraInfo.put(StringTable.decode(""),
					Boolean.valueOf(true));
			fcComponent.setUp(context, setupfcExtraInfo);

			// Elapsed milliseconds from just after SDK initialization to the end of component
			// setup.
			long endTime = System.currentTimeMillis();
			long usedTime = endTime - startTime;
			StringTable.decode("");
			String message = StringTable.decode("") + usedTime;
		} catch (Throwable t) {
			// A half-done setup is dropped so that the next call initializes again.
			unifiedComponent = null;
			fcComponent = null;
			Logger.logError(
					StringTable.decode(""),
					StringTable.decode(""));
			t.printStackTrace();
		}
	}

	/**
	 * Requires a successful initSecurityGuard. Returns null when setup has not run, when the SDK
	 * returns no factors, or on SecException; other throwables reach the caller.
	 */
	public static HashMap<String, String> collectSecurityFactors(int scenario){
		String factor = StringTable.decode("");
		String sessionId = StringTable.decode("");
		String bizId = StringTable.decode("");
		String fcStatus = StringTable.decode("");
		
		try {
			if (unifiedComponent == null) {
				Logger.logError(
						StringTable.decode(""),
						StringTable.decode(""));
				return null;
			}
			HashMap params = new HashMap();
			params.put(factorKey, factor);
            // The type is fixed at 0 and the biz entry is empty; the scenario comes from the
            // caller, which is 0 when called from WuaInfoInitThread.
            params.put(typeKey, 0);
            params.put(sessionKey, sessionId);
            params.put(bizKey, "");
            params.put(scenarioKey, scenario);
			HashMap<String, String> result = unifiedComponent.getSecurityFactors(params);
			if ((result == null) || (result.isEmpty())) {
				Logger.logError(
						StringTable.decode(""),
						StringTable.decode(""));
				return null;
			}
			// Entries are added to, or overwrite, the map the SDK returned. fcComponent is
			// dereferenced here, so a null value throws past the SecException handler.
			result.put(factorKey, factor);
            result.put(StringTable.decode(""), bizId);
            result.put(fcVersionKey, fcComponent.getFCPluginVersion());
            result.put(fcStatusKey, fcStatus);
            result.put(StringTable.decode(""), DeviceInfo.getChannel());
			return result;
		} catch (SecException e) {
			e.printStackTrace();
			Logger.logError(
					StringTable.decode(""),
					StringTable.decode("")
							+ e.getErrorCode());
		}
		return null;
	}
}
