/*
 * Gathers device, network and app details for the rest of the app: SIM serial, device ID, Wi-Fi
 * MAC, advertising ID, screen height, IP address, installed packages and manifest metadata. Many
 * getters catch failures and return an empty string, false or a partly filled model instead of
 * throwing. buildSignedQuery joins the SIM serial, a timestamp and the version code into a query
 * string whose signature is derived with HmacHelper using getPackageKey. The advertising ID is
 * cached in adId and refreshed by queuing AdIdTask.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.models.CacheModel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.conn.util.InetAddressUtils;

public class DeviceUtils {

    private static String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Starts as "" and is overwritten only when fetchAdvertisingId succeeds.
     */
    public static String adId = "";


    /**
     * Strips colons and lowercases, e.g. "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; returns "" if
     * the Wi-Fi service call throws or reports no address.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String macAddress = "";

        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {

            return macAddress;
        }
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            macAddress = wifiInfo.getMacAddress().replaceAll(":", "").toLowerCase();
        }

        return macAddress;
    }

    /**
     * Any exception, such as a SecurityException without the phone permission, yields ""; a null
     * from the platform is passed through as null.
     */
    public static String getSimSerialNumber(Context context) {
        String simSerialNumber = "";
        try {

            simSerialNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();

        } catch (Exception e) {

        }
        return simSerialNumber;
    }

    /**
     * Uses the default display's metrics; exceptions are not caught here.
     */
    public static int getScreenHeight(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;

    }


    /**
     * The first argument to computeHmacHex is the fixed package string, the second that same
     * string with versionCode appended, e.g. version 12 appends "12".
     */
    public static String getPackageKey(int versionCode) {

        return HmacHelper.computeHmacHex("com.miralor.mopen.app", "com.miralor.mopen.app" + versionCode);
    }

    /**
     * 生成带签名的查询参数
     */

    public static String buildSignedQuery(Context context) {
        //时间戳设置
        long timestamp = System.currentTimeMillis();
        // The signature is built from these locals, while the query text re-reads the SIM serial
        // and version code; a null serial is concatenated as "null".
        String imsi = getSimSerialNumber(context);
        int versionCode = VersionUtils.getVersionCode();
        // Signature is the SHA-256 hex of an HMAC over imsi + timestamp + vcode, keyed by
        // getPackageKey.
        String signature = DigestUtils.sha256Hex(HmacHelper.computeHmacHex(getPackageKey(VersionUtils.getVersionCode()), imsi + timestamp + versionCode).getBytes());
        // Parameters appear in the order imsi, timestamp, vcode, signature, with values
        // concatenated as-is without URL encoding.
        return "?imsi=" + getSimSerialNumber(context)
                + "&timestamp=" + timestamp + "&vcode=" + VersionUtils.getVersionCode() + "&signature=" + signature;

    }


    /**
     * 包名是否已经安装
     */
    public static boolean isPackageInstalled(Context ctx, String pckgName) {
        // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept;
        // NameNotFoundException leaves pi null, giving false.
        PackageInfo pi = null;
        try {
            pi = ctx.getPackageManager().getPackageInfo(pckgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi != null;

    }

    /**
     * 获取已经安装的应用包名
     */
    public static List<String> getInstalledPackageNames(Context ctx) {

        // A null list from PackageManager yields an empty result; packages that
        // AppInstaller.isSystemPackage accepts are left out.
        List<String> pkNames = new ArrayList<>();
        final PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> infos = pm.getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                // 过滤掉系统应用程序。
                if (!AppInstaller.isSystemPackage(info)) {
                    pkNames.add(info.packageName);
                }
            }
        }
        return pkNames;
    }

    /**
     * 获取缓存的广告ID
     */
    public static String getAdvertisingId() {
        // Returns the cached value at once and queues a refresh, so a call made before any fetch
        // has completed gets "".
        ThreadUtils.getTaskQueue().submit(AdIdTask.getInstance());
        return adId;
    }


    /**
     * Any exception is logged and leaves adId unchanged.
     */
    static void fetchAdvertisingId() {
        try {
            AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(NoxApp.getApp().getApplicationContext());
            adId = adIdInfo.getId();
        } catch (final Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * 获取应用信息
     */
    public static CacheModel getAppInfoModel(String pkgName) {

        // The package name is always set; name and icon stay unset if the lookup throws.
        CacheModel model = new CacheModel();
        PackageManager pm = NoxApp.getApp().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            if (info != null) {
                CharSequence label = info.loadLabel(pm);
                if (label != null) {
                    model.setName(label.toString());
                }
                model.setIcon(info.loadIcon(pm));

            }
        } catch (Throwable e) {
        }
        model.setPkg(pkgName);
        return model;
    }


    /**
     * Returns "" only when the own-package lookup fails; a key absent from the metadata gives
     * Bundle.getString's null.
     */
    public static String getMetaDataString(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e);
        }
        return value;

    }


    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String getIpAddress(Context context) {
        String ip = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Mobile is checked first, so when both are connected the interface scan wins over the
            // Wi-Fi address; a scan that finds nothing returns null rather than "".
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                ip = getLocalIpv4Address();
            } else if (wifiNetwork != null && wifiNetwork.isConnected()) {
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    ip = formatIpAddress(wifiInfo.getIpAddress());
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
     * is none or a SocketException occurs.
     */
    public static String getLocalIpv4Address() {
        try {
            for (NetworkInterface networkInterface : Collections.<NetworkInterface>list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.<InetAddress>list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException e) {
        }

        return null;
    }

    /**
     * The int holds the first octet in its low byte: 0x0101A8C0 gives 192.168.1.1.
     */
    public static String formatIpAddress(int ipAddress) {

        StringBuilder sb = new StringBuilder();

        sb.append(ipAddress & 0xFF).append(".");
        sb.append((ipAddress >> 8) & 0xFF).append(".");
        sb.append((ipAddress >> 16) & 0xFF).append(".");
        sb.append((ipAddress >> 24) & 0xFF);

        return sb.toString();
    }

    public static boolean isValidEmail(String email) {
        // Returns true for null or empty input, so an empty field passes.
        if (TextUtils.isEmpty(email)) return true;

        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
