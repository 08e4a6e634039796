/*
 * Static helpers that work through the application context from appApplication: reading an asset
 * as text, switching Wi-Fi and mobile data, reporting the active network, unpacking a zip, and
 * moving, creating and opening up paths. Stream work goes through the private copy loop.
 * readAssetsJsonFile, unZip and fileMove catch an IOException, log it and return null or false
 * instead of throwing.
 */
package sdk.Common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norlevo.tap.appApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SystemUtilitys {
	private static final String TAG = "SystemUtilitys" ;

	private static Context context(){
		return appApplication.getApplication();
	}

	//the asset's text, or null when it cannot be read
	public static String readAssetsJsonFile(String name){
		try (InputStream in = context().getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The bytes are decoded as UTF-8 only after the whole asset has been read, so a
			// multi-byte character split across two buffer reads stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "read asset " + name + " failed: " + e);
			return null ;
		}
	}

	public static void toggleWiFi(boolean on){
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(on);
	}

	public static void toggleMobileData(boolean on){
		TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		telephony.setDataEnabled(on);
	}

	//0: no active network, else the active network's type + 1
	public static int getNetworkInfo(){
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected())
			return 0 ;
		// Network types start at 0 (TYPE_MOBILE), so adding 1 keeps 0 free for no network: mobile
		// gives 1, and Wi-Fi (type 1) gives 2.
		return info.getType() + 1 ;
	}

	public static boolean unZip(String zipFile, String toDir){
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry ;
			while((entry = zip.getNextEntry()) != null){
				// Entry names are used as they stand, relative to toDir; entries are written in
				// stream order, and files that already exist are overwritten.
				File target = new File(toDir, entry.getName());
				if(entry.isDirectory()){
					target.mkdirs();
					continue ;
				}
				// Parent folders are made here because a zip may list a file before its directory
				// entry, or without one at all.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					// copy stops at the end of the current entry, so the next getNextEntry call
					// starts on the following entry.
					copy(zip, out);
				}
			}
			return true ;
		} catch (IOException e) {
			Log.e(TAG, "unzip " + zipFile + " failed: " + e);
			return false ;
		}
	}

	//moves the file or folder from into to, merging folders and replacing files
	public static boolean fileMove(String from, String to){
		File src = new File(from);
		File dst = new File(to);
		try {
			if(src.isDirectory()){
				dst.mkdirs();
				File[] children = src.listFiles();
				for(File child : children){
					if(!fileMove(child.getPath(), new File(dst, child.getName()).getPath()))
						return false ;
				}
				// The source folder is deleted only after all its children have moved, so it is
				// empty by then; a failed child ends the walk and leaves the rest where it is.
				return src.delete();
			}
			dst.getParentFile().mkdirs();
			Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true ;
		} catch (IOException e) {
			Log.e(TAG, "move " + from + " failed: " + e);
			return false ;
		}
	}

	//true when the path exists afterwards
	public static boolean createPath(String path){
		File file = new File(path);
		return file.exists() || file.mkdirs();
	}

	//readable and writable by all
	public static void modifyPathPermission(String path){
		File file = new File(path);
		file.setReadable(true, false);
		file.setWritable(true, false);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n ;
		while((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}
}
