/*
 * Wraps one static native core that holds provisioning, license, entitlement and session state.
 * Each constructor first checks that the jar version matches the native version. It then creates
 * the static application manager if it is still null. If no agent has initialized the core yet, it
 * initializes it in one of three modes (plain, with event forwarding, or with telemetry) and
 * reports basic device data. Last, it warns when a pass-stub build is loaded. Initialization
 * flags, the application manager and the device-info map are static, so all instances share them.
 * getDeviceInfo fills the map once and refreshes its volatile entries on every call, while most
 * other public methods forward straight to the core.
 */
package com.obteria.media;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ir.app.ApplicationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ActiveCloakAgent {
	/**
	 * Shared by every instance and by the static methods of this class; the bookmark manager
	 * creates its own NativeCore instead.
	 */
	static NativeCore core = new NativeCore();
	/**
	 * Counts countUrlRequest calls for the whole process; nothing in this class resets it, so only
	 * a restart clears it.
	 */
	private static int contentUrlCount = 0;
	private static final int maxContentUrls = 10;
	/**
	 * True only when the telemetry constructor performed the initialization; that constructor
	 * throws if another one initialized first.
	 */
	private static boolean telemetryEnabled = false;
	/**
	 * Set after the first constructor whose native initialization and device report both succeed;
	 * later constructors skip that step.
	 */
	private static boolean agentInitialized = false;
	/**
	 * Created by the first constructor that finds it null, then reused by all instances.
	 */
	private static ApplicationManager applicationManager;
	/**
	 * Keys of the shared deviceInfo map returned by getDeviceInfo.
	 */
	static final String rootedKey = "Rooted";
	static final String activeCloakVersionKey = "ActiveCloakVersion";
	static final String manufacturerKey = "Manufacturer";
	static final String deviceNameKey = "DeviceName";
	static final String modelNameKey = "ModelName";
	static final String serialNumberKey = "SerialNumber";
	static final String cpuKey = "CPU";
	static final String osKey = "OS";
	static final String osVersionKey = "OSVersion";
	static final String drmCapabilityKey = "DRMCapability";
	static final String deviceIdKey = "DeviceID";
	static final String kernelVersionKey = "KernelVersion";
	static final String physicalRamKey = "PhysicalRAM";
	static final String physicalDiskKey = "PhysicalDisk";
	static final String fingerPrintKey = "FingerPrint";
	static final String availableRamKey = "AvailableRAM";
	static final String availableDiskKey = "AvailableDisk";
	static final String ipAddressKey = "IPAddress";
	static final String ethernetMacKey = "EthernetMacAddress";
	static final String wifiMacKey = "WifiMacAddress";
	static final String bluetoothMacKey = "BluetoothMacAddress";
	static final String screenDensityKey = "ScreenDensity";
	static final String screenWidthKey = "ScreenWidth";
	static final String screenHeightKey = "ScreenHeight";
	static final String physicalLinkKey = "PhysicalLink";
	static final String linkSpeedKey = "LinkSpeed";
	static final String rssiKey = "RSSI";
	/**
	 * Per-instance context used by getDeviceInfo, updateNetworkInfo and restore; getActivity
	 * returns it only when it is an Activity.
	 */
	private Context context = null;
	/**
	 * Static, so all instances read and write the same map, and getDeviceInfo hands callers this
	 * object itself.
	 */
	private static Map deviceInfo = new HashMap();
	private static final String productName = "ActiveCloak";
	/**
	 * Matched case-insensitively against the version string by isPassStub.
	 */
	private static final String passStubMarker = "PASS STUB";
	ActiveCloakEventListener eventListener;
	private ActiveCloakDeviceIdChangedListener deviceIdListener;
	static final CharSequence developmentWarning = "WARNING: A development library is being used in this application. " +
			"It should not be used in a Production environment.";

	public enum ActiveCloakRightsProvider {
		OBTERIA,
		THIRD_PARTY,
	}

	/**
	 * The version check runs before anything else, so a mismatched native library fails before any
	 * shared state is created. A successful initialization here sets telemetryEnabled to false,
	 * which later makes the telemetry constructor refuse to run.
	 */
	public ActiveCloakAgent(Context context, ActiveCloakDeviceIdChangedListener deviceIdChangedListener) throws ActiveCloakException {
		this.context = context;
		this.deviceIdListener = deviceIdChangedListener;

		checkVersion();

		// Any exception from the ApplicationManager constructor becomes
		// APPLICATION_MANAGER_INIT_FAILED, and the field stays null, so the next constructor tries
		// again.
		if(applicationManager == null) {
			try {
				applicationManager = new ApplicationManager("DALVIKVM", context.getApplicationContext(), null);
			} catch (Exception e) {
				throw new ActiveCloakException(ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getResultCode(),
						ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getMessage());
			}
		}

		if (!agentInitialized) {
		
			try {
				core.initialize(context);
				reportDevice(context);
			} catch (IOException e) {
				throw new ActiveCloakException(ExceptionErrorResult.AGENT_INIT_FAILED.getResultCode(),
						ExceptionErrorResult.AGENT_INIT_FAILED.getMessage());
			}
			agentInitialized = true;
			telemetryEnabled = false;
		}
		
		// Runs on every construction, not only the first, so a pass-stub build warns for each new
		// agent.
		showWarning(context);
	}

	/**
	 * The parameter named eventListener is the device-id listener and goes to deviceIdListener;
	 * the event listener is the third argument.
	 */
	public ActiveCloakAgent(Context context, 
			ActiveCloakDeviceIdChangedListener eventListener,
			ActiveCloakEventListener activeCloakEventListener) throws ActiveCloakException {
		this.context = context;
		this.eventListener = activeCloakEventListener;
		this.deviceIdListener = eventListener;

		checkVersion();
		
		if(applicationManager == null) {
			try {
				applicationManager = new ApplicationManager("DALVIKVM", context.getApplicationContext(), null);
			} catch (Exception e) {
				throw new ActiveCloakException(ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getResultCode(),
						ExceptionErrorResult.APPLICATION_MANAGER_INIT_FAILED.getMessage());
			}
		}
		
		// An already initialized core is not initialized again, so this listener receives
		// AGENT_INITIALIZED here directly, with zero arguments and null data.
		if (agentInitialized) {
			if (this.eventListener != null) {
				this.eventListener.onEvent(ActiveCloakEventType.AGENT_INITIALIZED, 0, 0, 0, null);
			}
		}
		
		// The flag is set only after initializeWithEvents and reportDevice succeed, so a failed
		// attempt lets the next constructor retry.
		if (!agentInitialized) {
			try {
				// Only this constructor installs an AgentEventForwarder wrapping this agent; if
				// another constructor initialized first, this call never happens.
				core.initializeWithEvents(context, new AgentEventForwarder(this));
				reportDevice(context);
			} catch (IOException e) {
				throw new ActiveCloakException(ExceptionErrorResult.AGENT_INIT_FAILED.getResultCode(),
						ExceptionErrorResult.AGENT_INIT_FAILED.getMessage());
			}
			agentInitialized = true;
			telemetryEnabled = false;
		}
		
		showWarning(context);
	}

	/**
	 * This constructor must either perform the initialization itself or follow an earlier
	 * telemetry initialization; otherwise it throws. Its failures carry the underlying message
	 * instead of a result code.
	 */
	public ActiveCloakAgent(Context context, 
			ActiveCloakDeviceIdChangedListener deviceIdChangeListener, 
			ActiveCloakSendUrlRequestListener sendUrlRequestListener,
			String proxyUrl) throws ActiveCloakException {
		this.context = context;
		this.deviceIdListener = deviceIdChangeListener;

		checkVersion();
		
		if(applicationManager == null) {
			try {
				applicationManager = new ApplicationManager("DALVIKVM", context.getApplicationContext(), null);
			} catch (Exception e) {
				throw new ActiveCloakException(e.getMessage());
			}
		}
		
		if (!agentInitialized) {
	
			try {
				// The adapter pairs this agent with the caller's listener, and proxyUrl is passed
				// through unchanged.
				core.initializeWithTelemetry(context,
						new TelemetryUrlRequestAdapter(this, sendUrlRequestListener),
						proxyUrl);
				reportDevice(context);
			} catch (IOException e) {
				throw new ActiveCloakException(e.getMessage());
			}
			agentInitialized = true;
			telemetryEnabled = true;
		} else if (!telemetryEnabled){
			throw new ActiveCloakException("Attempt to construct agent with telemetry after agent has already been initialized without it");
		}
		
		showWarning(context);
	}

	/**
	 * Reads the int low byte first, the order the Wi-Fi branch supplies: 0x0100A8C0 gives
	 * 192.168.0.1. Each part is masked with 0xFF, so the sign-extending shift of a negative int
	 * still yields 0 to 255 per part.
	 */
	private static String ipToString(int i) {
		return (i & 0xFF) + "." +
				((i >> 8) & 0xFF) + "." +
				((i >> 16) & 0xFF) + "." +
				(i >> 24 & 0xFF);
	}

	/**
	 * Converts free bytes to whole megabytes by integer division, e.g. 3,221,225,472 bytes gives
	 * 3072; any exception, including a null service, returns 0.
	 */
	private static long availableRam(Context context) {
		try {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);

			return memInfo.availMem / 1048576L;//mb
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Same conversion applied to total memory, with 0 on any exception.
	 */
	private static long physicalRam(Context context) {
		try {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
			return (memInfo.totalMem) / 1048576L;//mb
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * dumpPerfReport and resetPerfReport differ only in the flag passed to reportPerformance:
	 * false here, true there.
	 */
	public static void dumpPerfReport() throws ActiveCloakException {
		core.reportPerformance(false);
	}

	/**
	 * Walks every interface and takes the first non-loopback address in each. The break leaves
	 * only the inner loop, so a later interface with such an address overwrites earlier results.
	 * An exception keeps whatever was set so far.
	 */
	private static String[] networkAddresses(Context context) {
		// Index 0 is the address and index 1 the MAC; these defaults remain when no interface
		// qualifies.
		String[] result = new String[]{"0.0.0.0", "FF:FF:FF:FF:FF:FF"};//default values
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						// Upper-casing changes only IPv6 hex digits.
						result[0] = inetAddress.getHostAddress().toUpperCase();
						byte[] mac = intf.getHardwareAddress();
						if (mac != null) {
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < mac.length; i++) {
								// %02X prints each byte as two uppercase hex digits, negative
								// bytes included: bytes 0x00, 0x1A, 0xFF give "00:1A:FF" once the
								// trailing colon is deleted below.
								sb.append(String.format("%02X:", mac[i]));
							}
							if (sb.length() > 0) {
								sb.deleteCharAt(sb.length() - 1);
								result[1] = sb.toString();
							}
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			//do nothing with exception
		}
		return result;
	}

	/**
	 * Combines the jar version with the native version string; isPassStub and getDeviceInfo both
	 * rely on this text.
	 */
	public static String getVersionString() throws ActiveCloakException {
		return "Jar: " + version.versionName + " -- " + core.getVersion();
	}

	private static long physicalDisk() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long blockSize = stat.getBlockSize();
		// Block size is a long, so the product is computed in long: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000 bytes, truncated to 3906 MB.
		return stat.getBlockCount() * blockSize / 1048576L;//mb
	}

	private static long availableDisk() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long blockSize = stat.getBlockSize();
		return stat.getAvailableBlocks() * blockSize / 1048576L;//mb
	}
	
	private void checkVersion() throws ActiveCloakException {
		String jarVersion = version.versionName;
		String versionString = core.getVersion();
		int cwsIndex = versionString.indexOf("CWS:");
		String cwsVersion = cwsIndex < 0 ? "" : versionString.substring(cwsIndex 
				+ "CWS:".length());
		cwsVersion = cwsVersion.length() < jarVersion.length() ? cwsVersion : cwsVersion.substring(0, jarVersion.length());
		if (!jarVersion.equals(cwsVersion)) {
			throw new ActiveCloakException(ExceptionErrorResult.VERSION_NOT_MATCHED.getResultCode(),
					ExceptionErrorResult.VERSION_NOT_MATCHED.getMessage());
		}
	}

	/**
	 * Picks one link type in priority order: Wi-Fi, then mobile (each when connected or
	 * connecting), then Bluetooth (when on or turning on). The finally block writes all five
	 * network keys whatever happens, so getDeviceInfo always has them.
	 */
	private void updateNetworkInfo() {
		WifiManager wifiManager = null;
		WifiInfo wifiInfo = null;
		String ipAddress = null;
		String physicalLink = null;
		String[] mac = null;
		Activity activity = null;
		int rssKey = 0;
		int linkSpeed = 0;
		
		// Values stored when a permission is missing or no link is found.
		physicalLink = "NONE";
		ipAddress = "0.0.0.0";
		mac = new String[2];
		mac[1] = "FF:FF:FF:FF:FF:FF";
		
		try {
			activity = getActivity();
						
			// A missing permission throws straight into the catch below.
			if( context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
				context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
				throw new ActiveCloakException("there is no permission to access network/wifi state");
			
			// Any exception from the system services is caught and the defaults are stored.
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			if (wifiNetInfo != null && (wifiNetInfo.getState() == NetworkInfo.State.CONNECTED || wifiNetInfo.getState()==NetworkInfo.State.CONNECTING)) {
				physicalLink = "TYPE_WIFI";

				wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiInfo = wifiManager.getConnectionInfo();
				// IP, link speed and RSSI come from the Wi-Fi connection only when Wi-Fi is
				// enabled; the MAC keeps its default in this branch.
				if (wifiInfo != null && wifiManager.isWifiEnabled()) {
					ipAddress = ipToString(wifiInfo.getIpAddress());
					linkSpeed = wifiInfo.getLinkSpeed();
					rssKey = wifiInfo.getRssi();
				}
				
			} else if(mobileNetInfo != null && (mobileNetInfo.getState()==NetworkInfo.State.CONNECTING || mobileNetInfo.getState()==NetworkInfo.State.CONNECTED)){
				physicalLink = "TYPE_MOBILE";
				
				TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// Only GPRS, EDGE, HSDPA and HSPA+ get their own labels; every other network type
				// keeps TYPE_MOBILE.
				switch(telManager.getNetworkType())
				{
                case TelephonyManager.NETWORK_TYPE_GPRS:
                	physicalLink = "TYPE_MOBILE_GPRS";
                	break;

                case TelephonyManager.NETWORK_TYPE_EDGE:
                	physicalLink = "TYPE_MOBILE_EDGE";
                	break;
                	
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                	physicalLink = "TYPE_MOBILE_HSDPA";
                	break;
                	
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                	physicalLink = "TYPE_MOBILE_HSPAP";
                	break;
                	
                default:
                	physicalLink = "TYPE_MOBILE";
                	break;
				}
				// On mobile, the address and MAC come from the interface walk instead of the Wi-Fi
				// service.
				mac = networkAddresses(getActivity());
				ipAddress = mac[0];
				
			} else {
				// Bluetooth changes only the link label; IP, speed and RSSI stay at their
				// defaults.
				if(context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED) {
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if((bluetoothAdapter != null) && (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)){
						physicalLink = "TYPE_BLUETOOTH";
					}
				}
			}
			
		} catch (Exception ex) {
			//eat the exception
		} finally{
			deviceInfo.put(physicalLinkKey, physicalLink);
			deviceInfo.put(ipAddressKey, ipAddress);
			// Speed and RSSI are stored as Integer values and stay 0 outside the Wi-Fi branch.
			deviceInfo.put(linkSpeedKey, linkSpeed);
			deviceInfo.put(rssiKey, rssKey);
			deviceInfo.put(ethernetMacKey, mac[1]);
		}
	}

	public static void resetPerfReport() throws ActiveCloakException {
		core.reportPerformance(true);
	}

	public static void setAssetContext(Context context) {
		core.setAssetContext(context);
	}

	/**
	 * Enable(1) disable(0) SKE secure playback
	 * @param enable: true for enable, false for disable
	 * @throws ActiveCloakException 
	 */
	public static void setEnableSke(boolean enable) throws ActiveCloakException {
		
		// Writes 1 or 0 to native range 28, the same index getDeviceInfo reads to report SKE
		// support.
		core.setRange(28, (enable ? 1 : 0));
	}
	/**
	 * change RightsCrypto implementation.
	 * @param provider: can be either ActiveCloakRightsProvider.OBTERIA or ActiveCloakRightsProvider.THIRD_PARTY.		 
	 * @throws ActiveCloakException 
	 */
	public static void setRightsProvider(ActiveCloakRightsProvider provider) throws ActiveCloakException {
		
		// Any provider other than OBTERIA, including null, stores 0.
		core.setRange(30, (provider == ActiveCloakRightsProvider.OBTERIA) ? 1 : 0);
	}
	
	/**
	 * Returns null for non-Activity contexts, which leaves the Wi-Fi MAC empty and the screen
	 * metrics zero in getDeviceInfo.
	 */
	protected Activity getActivity(){
		if(context instanceof Activity)
			return (Activity)context;
		return null;
	}
	
	void reportDevice(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = tm.getPhoneType();
		// Passes the brand, a "manufacturer model" name, the OS release, and whether the phone
		// type is anything other than NONE.
		core.setDeviceInfo(Build.BRAND, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE, phoneType != TelephonyManager.PHONE_TYPE_NONE);
	}

	public void addHttpHeaders(String headers) throws ActiveCloakException {
		core.addHttpHeaders(headers);
	}

	protected void warn() throws ActiveCloakException {
		Log.w(this.productName, (String)developmentWarning);
	}
	
	/**
	 * Does nothing unless isPassStub is true; then it shows a long toast and logs the warning. An
	 * Activity context posts the toast to its UI thread through ToastRunnable, while other
	 * contexts show it from the current thread. Toast errors are ignored, and warn still runs.
	 */
	protected void showWarning(Context ctx) throws ActiveCloakException {
		if (isPassStub()) {
			try {
				if (ctx instanceof Activity) {
					final Activity callingActivity = (Activity)ctx;
					callingActivity.runOnUiThread(new ToastRunnable(this, callingActivity));
				}
				else {
					Toast.makeText(ctx, developmentWarning, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e) {
				//do nothing with exception: It has no impact on functionality
			}
			warn();
		}
	}
	
	protected boolean isPassStub() throws ActiveCloakException {
		String versionString = getVersionString();
		if (versionString == null || versionString.length() == 0) {
			throw new ActiveCloakException(ExceptionErrorResult.VERSION_STRING_NOT_FOUND.getResultCode(),
					ExceptionErrorResult.VERSION_STRING_NOT_FOUND.getMessage());
		}
		// Case-insensitive, so a version string containing "Pass Stub" or "pass stub" both count.
		return versionString.toLowerCase().contains(passStubMarker.toLowerCase());
	}

	public void clearHTTPHeaders() throws ActiveCloakException {
		core.clearHttpHeaders();
	}

	protected void countUrlRequest() throws ActiveCloakException {
		// The post-increment compares the old value, so calls one to ten pass and the eleventh and
		// later throw; the counter keeps growing on each failing call.
		if (contentUrlCount++ >= maxContentUrls) {
			throw new ActiveCloakException("The pass stub allows a maximum of " + maxContentUrls +
			" content URLs per invocation. Restart your application to reset the counter.");
		}
	}

	/**
	 * The reason argument is not read, and the result is always true; a failure reaches the caller
	 * only as an exception from sendUrlRequest.
	 */
	public boolean defaultSendUrlRequest(ActiveCloakSendUrlRequestReason reason, String url,
			String method, byte[] postData)
	throws ActiveCloakException {
		try {
			core.sendUrlRequest(0, url, method, postData);
		} catch (ActiveCloakException e) {
			throw e;
		}
		return true;
	}

	public void deleteAllEntitlements() throws ActiveCloakException {
		core.deleteAllEntitlements();
	}

	public void deleteLicenseStore() throws ActiveCloakException {
		core.deleteLicenseStore();
	}

	/**
	 * Builds "Manufacturer Model; Android release; product for Media jar-version;" including the
	 * trailing semicolon.
	 */
	protected String userAgent() {
		String agent;
		agent = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "; ";
		agent += "Android " + android.os.Build.VERSION.RELEASE + "; ";
		agent += productName + " for Media " + version.versionName + ";";

		return agent;
	}

	public String getDeviceId() throws ActiveCloakException {
		ActiveCloakDeviceIdChangedListener listener = 
			deviceIdListener;
		// Each call passes a new DeviceIdChangedAdapter wrapping this agent and its current
		// listener.
		String deviceID = core.getDeviceId(new DeviceIdChangedAdapter(this, listener), null);
		return deviceID;
	}

	/**
	 * The fixed entries are filled only while screenHeightKey is absent. That key is written last,
	 * so if any earlier step throws, the next call repeats the whole block. Integrity, available
	 * RAM, available disk and network entries are refreshed on every call, and the returned map is
	 * the shared static one.
	 */
	public Map getDeviceInfo() throws ActiveCloakException {
		Activity activity = null;
		
		if(context == null)
		{
			throw new ActiveCloakException(4124);
		}
			

		if (!deviceInfo.containsKey(screenHeightKey)) {
			deviceInfo.put(activeCloakVersionKey, getVersionString());
			
			deviceInfo.put("InternalPlayerVersion", ObteriaAndroidPlayerAPI.getVersion());
			
			String drmCapability = "";
			// Built from native ranges 28 and 35: both set gives "SKE 1.5 playready 2.0", only 35
			// gives "playready 2.0", and neither gives an empty string.
			if(core.getIntValue(28) == 1 ){
				drmCapability = drmCapability + "SKE 1.5 ";
			}
			if(core.getIntValue(35) == 1 ){
				drmCapability = drmCapability +  "playready 2.0";
			}
			deviceInfo.put(drmCapabilityKey, drmCapability);
			
			deviceInfo.put(deviceIdKey, getDeviceId());
			deviceInfo.put(manufacturerKey, Build.MANUFACTURER);
			deviceInfo.put(deviceNameKey, Build.BRAND + "," + Build.MANUFACTURER + "," + Build.MODEL);
			deviceInfo.put(modelNameKey, Build.MODEL);
			deviceInfo.put(serialNumberKey, Build.SERIAL);
			deviceInfo.put(cpuKey, Build.CPU_ABI2 + "," + Build.CPU_ABI);
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String card = "Android Tablet";
			// Any phone type other than 0 is reported as a phone; otherwise the device is reported
			// as a tablet.
			boolean hasCard = tm.getPhoneType() != 0;
			card = hasCard ? "Android Phone" : card;
			deviceInfo.put(osKey, card);
			deviceInfo.put(osVersionKey, Build.VERSION.RELEASE);
			deviceInfo.put(kernelVersionKey,System.getProperty("os.version"));
			// physicalRam stores 0 when the memory info cannot be read.
			deviceInfo.put(physicalRamKey, physicalRam(context));
			deviceInfo.put(physicalDiskKey, physicalDisk());
			deviceInfo.put(fingerPrintKey, Build.FINGERPRINT);
			
			String macAddress = "";
			// Without the BLUETOOTH permission, the Bluetooth MAC stays empty.
			if(context.checkCallingOrSelfPermission("android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED)
			{
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if((bluetoothAdapter != null) && (bluetoothAdapter.getAddress() != null))
					macAddress = bluetoothAdapter.getAddress();
			}
			deviceInfo.put(bluetoothMacKey, macAddress);

			macAddress = "";
			// The Wi-Fi MAC needs both an Activity context and ACCESS_WIFI_STATE; otherwise it
			// stays empty.
			if (getActivity() != null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				WifiInfo wifiInfo = null;
				WifiManager wifiManager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
				wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
					macAddress = wifiInfo.getMacAddress();
				}
			}
			deviceInfo.put(wifiMacKey, macAddress);	
			
			float density = 0;
			int height = 0;
			int width = 0;
			if ((activity = getActivity()) != null) {
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				density = metrics.density;
				width = metrics.widthPixels;
				height = metrics.heightPixels;
			}

			deviceInfo.put(screenDensityKey, density);
			deviceInfo.put(screenWidthKey, width);
			deviceInfo.put(screenHeightKey, height);
		}
		

		// Rooted is true unless checkDeviceIntegrity returns without throwing; any exception
		// counts as rooted.
		boolean rooted = true;
		try {
			core.checkDeviceIntegrity();
			rooted = false;
		} catch (Exception exception) {
			rooted = true;
		}
		deviceInfo.put(rootedKey, rooted);
		deviceInfo.put(availableRamKey, availableRam(context));
		deviceInfo.put(availableDiskKey, availableDisk());

		// Network entries are written last, by updateNetworkInfo's finally block.
		updateNetworkInfo();
		return deviceInfo;
	}

	public String getHttpHeaders() throws ActiveCloakException {
		String headers = core.getHttpHeaders();
		return headers;
	}

	public String getProvisioningData() throws ActiveCloakException {
		return core.getProvisioningData();
	}

	public String getSessionInfo() throws ActiveCloakException {
		return core.getSessionInfo();
	}

	public boolean isProvisioned() throws ActiveCloakException {
		return core.isProvisioned();
	}

	public void processUrlResponse(byte[] response) throws ActiveCloakException {
		try {
			// Passes the same first argument, 0, that defaultSendUrlRequest uses.
			core.processUrlResponse(0, response);
		} catch (ActiveCloakException e) {
			throw e;
		}
	}

	public void provision(byte[] provisioningResponseStream) throws ActiveCloakException {
		core.provision(provisioningResponseStream);
	}

	/**
	 * Provisions with an empty array, then runs the plain initialize call again with this agent's
	 * context; revoke passes null instead. An IOException is rethrown carrying only its message.
	 */
	public void restore() throws ActiveCloakException {
		core.provision(new byte[0]);
		try {
			core.initialize(context);
		} catch (IOException e) {
			throw new ActiveCloakException(e.getMessage());
		}
	}

	public void revoke() throws ActiveCloakException {
		core.provision((byte[])null);
	}

	public void setSessionInfo(String sessionInfo) throws ActiveCloakException {
		core.setSessionInfo(sessionInfo);
	}

	public boolean telemetryState() throws ActiveCloakException {
		// Reads native feature 1 directly; the static telemetryEnabled flag is not consulted.
		return core.isFeatureEnabled(1);
	}

}
