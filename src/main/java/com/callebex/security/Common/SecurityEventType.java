package com.callebex.security.Common;

public class SecurityEventType {
	/**
	 * Top-level categories. Codes in the nested classes overlap: 1 is ENGINE_INITIALIZED,
	 * ERROR_CONNECT_TO_UPDATE_SERVER and DETECT_WEIRD_ROOT_PROCESS, so a code is only meaningful
	 * paired with its category.
	 */
	public static final int EVENT = 0;
	public static final int ERROR = 1;
	public static final int DETECT = 2;

	/**
	 * Every value from 1 to 31 counts as critical, including DETECT_RESERVED0 and 30 and 31, which
	 * have no name in Detect. Above 31 only 35 (DETECT_SPEEDHACK) does. Zero, negatives and all
	 * other values return false.
	 */
	public static boolean IsCriticalLevelDectection(int detect)
	{
		if((detect >= 1 && detect <= 31) || (detect == 35))
			return true;
		return false;
	}

	/**
	 * Inner classes used only as constant namespaces. The constants are read by qualified name,
	 * with no instance needed.
	 */
	public class Event
	{
		public static final int ENGINE_START = 0;
		public static final int ENGINE_INITIALIZED = 1;
		public static final int ENGINE_STOP = 2;
		public static final int ENGINE_RESET = 3;
		public static final int UPDATE_START = 5;
		public static final int UPDATE_COMPLETE = 6;
		public static final int UPDATE_DOWNLOAD = 7;
		public static final int UPDATE_DOWNLOADING = 8;
		public static final int UPDATE_CHECK = 9;
		public static final int UPDATE_FAIL = 10;
		public static final int UPDATE_DELAYED = 11;
		public static final int S2AUTH_CALLBACK = 20;
	}
	public class S2Auth
	{
		public static final int S2AUTH_RESULT_SUCCESS = 1;
		public static final int S2AUTH_RESULT_RETRY   = 2;
		public static final int S2AUTH_RESULT_FAIL    = 3;

		/**
		 * Evaluates to 180.
		 */
		public static final int S2AUTH_OPTION_DEFAULT_TIMEOUT = 60 * 3;

	}
	public class Error
	{
		public static final int ERROR_NOTHING = 0;
		public static final int ERROR_CONNECT_TO_UPDATE_SERVER = 1;
		public static final int ERROR_DOWNLOAD_UPDATE_FILE = 2;
		public static final int ERROR_DOWNLOAD_MODULE_FILE = 3;
		public static final int ERROR_CONNECT_TO_GATEWAY_SERVER = 4;
		public static final int ERROR_KEY_IS_NULL = 5;
		public static final int ERROR_NETWORK_ACTIVATION = 6;
		public static final int ERROR_OPEN_REMOTE_UPDATE_FILE = 7;
		public static final int ERROR_ENGINE_INIT = 8;
		public static final int ERROR_MANDATORY_FILE_DOES_NOT_EXIST = 9;
		public static final int ERROR_NOT_ENOUGH_FREE_SPACE = 10;
		public static final int ERROR_CONNECT_TO_AUTH_SERVER = 8001;
		public static final int ERROR_INVALID_AUTH_PACKET = 8002;


		public static final int ERROR_UNHANDLED_EXCEPTION = 9990;

		public static final int ERROR_LIBENGINE_FATAL = 9999;

	}

	public class Update
	{
		public static final int STATE_UPDATABLE = 0;
		public static final int STATE_NON_UPDATABLE = 1;
	}


	public class Detect
	{

		// Security detect

		///! 없음
		public static final int DETECT_NOTHING = 0;

		///! 루팅 데몬이 실행되었을 때 탐지
		public static final int DETECT_WEIRD_ROOT_PROCESS = 1;

		///! 조작된 APK 파일이 실행되었을 때 탐지
		public static final int DETECT_INVALID_APK_FILE = 2;

		///! 조작된 APK 서명이 실행되었을 때 탐지
		public static final int DETECT_INVALID_APK_SIGN = 3;

		///! 조작된 ODEX 파일이 실행되었을 때 탐지
		public static final int DETECT_INVALID_ODEX_FILE = 4;

		///! 메모리상의 ODEX가 조작되었을 때 탐지
		public static final int DETECT_INVALID_ODEX_IN_MEMORY = 5;

		///! 조작된 내부 코어 시스템 라이브러리가 실행되었을 때 탐지
		public static final int DETECT_INVALID_CORE_SYSTEM_LIBRARY = 6;

		/**
		 * Alias with the same value 6. A switch that lists both this and
		 * DETECT_INVALID_CORE_SYSTEM_LIBRARY as case labels will not compile.
		 */
		public static final int DETECT_INVALID_LIBC_SO = DETECT_INVALID_CORE_SYSTEM_LIBRARY;

		public static final int DETECT_INVALID_LIBDVM_SO = 7;

		public static final int DETECT_INVALID_LIBRUNTIME_SO = 8;

		///! 조작된 앱 라이브러리가 실행되었을 때 탐지
		public static final int DETECT_INVALID_APP_LIBRARY = 9;

		///! 조작된 보안 모듈이 실행되었을 때 탐지
		public static final int DETECT_INVALID_SECURITY_ENGINE = 10;

		public static final int DETECT_DEBUGGING = 11;

		///! 메모리 변조가 의심되었을 때 탐지
		public static final int DETECT_MEMORY_TAMPERING = 12;

		///! 주요 파일의 변조가 의심되었을 때 탐지
		public static final int DETECT_INVALID_FRAMEWORK_FILES = 13;

		///! 라이선스 데이터 변조가 의심되었을 때 탐지
		public static final int DETECT_INVALID_LICENSE_USES = 14;

		///! 주요 라이브러리의 메모리 상 변조가 의심되었을 때 탐지
		public static final int DETECT_INVALID_FRAMEWORK_IN_MEMORY = 15;

		///! 변조된 런처에 의해 구동되었을 때 탐지
		public static final int DETECT_INVALID_SMITH = 16;

		///! 변조된 게임엔진에 의해 구동되었을 때 탐지
		public static final int DETECT_INVALID_UNITY_ASSEMBLY = 17;

		///! 메모리 스캔(치트엔진 등)이 의심되었을 때 탐지
		public static final int DETECT_MEMORY_SCANNING = 18;

		public static final int DETECT_CRITICAL_THREAD_NOT_RUNNING = 19;

		public static final int DETECT_INVALID_SYSTEMAPP_FILES = 20;

		public static final int DETECT_RUNNING_BAD_APPLICATION = 21;

		public static final int DETECT_NATIVE_DEBUGGING = 22;

		public static final int DETECT_MEMORY_DUMPING = 23;

		public static final int DETECT_SO_LIBRARY_INJECTION = 24;

		public static final int DETECT_RUNNING_BAD_PROCESS = 25;

		public static final int DETECT_WEIRD_KERNEL_MODULE = 26;

		public static final int DETECT_RESERVED0 = 27;

		public static final int DETECT_MACRO_SUSPICIOUS = 28;

		public static final int DETECT_API_HOOKING = 29;

		public static final int DETECT_EMULATOR = 32;

		public static final int DETECT_INSTALLED_BAD_APPLICATION = 33;

		public static final int DETECT_ROOTING_ENVIRONMENT = 34;

		public static final int DETECT_SPEEDHACK = 35;

		public static final int DETECT_INVALID_FD0_PERMISSION = 36;

		public static final int DETECT_CUSTOMROM = 37;

		public static final int DETECT_USBDEBUGGING_FLAG = 38;

		public static final int DETECT_INVALID_LOCAL_HASH = 39;

		public static final int DETECT_INSTALLABLE_NON_MARKET_APPS = 40;

		/**
		 * 50 is outside the critical set tested by IsCriticalLevelDectection.
		 */
		public static final int DETECT_HIDDEN = 50;
	};
}
