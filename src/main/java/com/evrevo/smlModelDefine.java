/*
 * Static helpers for a device backup and restore service. The helpers encrypt and decrypt backup
 * files with AES, write the XML descriptor files a backup folder needs, zip and unzip folders, and
 * read device, carrier, telephony and messaging facts from system properties, feature flags and
 * content providers. Keys come either from the user key bytes held in `key` (loaded from the
 * backup database when absent) or from strings returned by the native library. The stream-based
 * cipher helpers share one static `Cipher`, so `deriveAesKey` must run before each
 * `createEncryptingStream` or `createDecryptingStream` call. File changes under the internal
 * storage root are announced through MTP object broadcasts. Many methods read
 * `smlNpsService.appContext` and fall back to false, empty or null when it is unset.
 */
package com.evrevo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.DVFSHelper;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.GeneralUtil;
import android.view.WindowManager;

import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.telephony.MultiSimManager;
import com.sec.android.app.CscFeature;
import com.evrevo.backup.BackupDatabase;
import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupState;
import com.evrevo.backup.MediaLists;
import com.evrevo.backup.SyncPeriodXml;
import com.evrevo.xml.BackupAppTable;
import com.evrevo.xml.BackupServiceInfo;
import com.evrevo.xml.DeviceInfoXmlWriter;
import com.evrevo.xml.FileListXmlWriter;
import com.evrevo.xml.ManifestWriter;
import com.evrevo.xml.MultimediaListWriter;
import com.evrevo.xml.PimsCountWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementing BackupAppTable lets this class read `appTable` unqualified, as `getSignatureHash`
 * does. `setDefaultPackageName` rewrites rows of that same shared table at run time, so later
 * lookups in the process see the replaced package names.
 */
public class smlModelDefine implements BackupAppTable{

    /**
     * Shared cipher used by both stream helpers. `deriveAesKey` replaces it with a fresh
     * AES/CBC/PKCS5Padding instance, and the stream helpers read its block size and initialise it.
     * Deriving a key is therefore a precondition for building each encrypting or decrypting
     * stream.
     */
    private static Cipher cipher;
    /**
     * Raw user key bytes; null until `setKey` runs. `getCryptionKey` turns them into a UTF-8
     * password string. `encryptBytes`, `decryptBytes`, `encryptFileAes` and
     * `decryptMediaFileInner` use them directly as an AES key, so their length must be 16, 24 or
     * 32 bytes for `Cipher.init` to accept them.
     */
    private static byte[] key;
    public static boolean 				debugMode = false;    
    private static boolean FLAG = true;
    /**
     * Wake lock cleared only by `releaseWakeLock`, which releases it and resets the field to null.
     */
    public static PowerManager.WakeLock mWakeLock = null;
    /**
     * Created lazily by `boostCpu`. `releaseBoost` drops the reference, so the next boost builds a
     * new helper and recomputes `_clock`.
     */
    public static DVFSHelper dvfsHelper = null;
    /**
     * Lock object used only by `releaseBoost`. `boostCpu` synchronizes on the class instead.
     */
    private static Object sync = new Object();
    /**
     * CPU frequency for the boost. It is computed once per helper as 90 percent of the maximum and
     * used only when positive.
     */
    public static int _clock =0;
    /**
     * Base name for the file that `makeEncryptedBackup` writes: "memo.bk" with this value, placed
     * next to the input file.
     */
    public static String path_inbound = "memo";
    /**
     * Colon-separated uppercase hex strings in the same format `getSignatureHash` builds. That
     * method returns them as-is for subtypes 29 and 33 when the build tags are not "release-keys".
     */
    public static String CERTHASHA = "97:41:A0:F3:30:DC:2E:86:19:B7:6A:25:97:F3:08:C3:7D:BE:30:A2";
    public static String CERTHASHB = "EE:23:0E:36:59:67:8E:91:53:2A:ED:2F:E0:52:FD:76:18:2F:1E:25";
    /**
     * Package name of the top task, last written by `isTopActivityInList`. It is left unchanged
     * when that method returns early.
     */
    public static String szTopactivityname = "";
    /**
     * Cached total from the most recent `getRcsMessageCount` call with a non-null context.
     */
    public static int rcsMessageCount = 0;
    
    /**
     * Codes that pick the MTP broadcast action in `notifyMtpObjectChange`. Any value other than
     * the first two maps to the property-changed action.
     */
    public static int OBJECT_ADDED_CODE = 1;
    public static int OBJECT_REMOVED_CODE = 2;
    public static int OBJECT_PROP_CHANGED_CODE = 3;

    static {
        // Loads the native library at class initialisation. `getLibCryptionkey` and
        // `getNMemoCryptionkey` are native and depend on it; if loading fails, the class cannot be
        // initialised at all.
        System.loadLibrary("Cryptionkey");
    }
    
    /**
     * Returns the stored array itself, not a copy, so a caller that changes it changes the key
     * every other helper uses.
     */
    public static byte[] getKey() {
    	return key;
    }

	public static void setKey(byte[] key) {
		smlModelDefine.key = key;
	}

    /**
     * 지원 가능한 단말이냐를 check함.
     */
    public static boolean isSupportedDevice(){
    	// True only when the app context is set, the CSC country code is KOREA, the mobile network
    	// type is supported and the device is voice capable. Every other country, and a null
    	// context, gives false.
    	Context context = smlNpsService.appContext;
    	if(context != null){
    		if (isKorea()) {
	    		if(isNetworkUnsupported(context) || isNotVoiceCapable(context)){
	    			return false;
	    		}else{
	    			return true;
	    		}
    		}
    	}

    	return false;
    }
    
    // KOR, CHN, TW, HK 등 아시아 국가인지
    public static boolean isAsiaRegion(){
    	
    	// Country test on `ro.csc.country_code`, compared without regard to case: KOREA, CHINA,
    	// TAIWAN or HONG KONG.
    	return isKorea() || isChina() || isTaiwanOrHongKong();
    }

    // FM Radio 앱 설치여부 판별

    public static boolean isFmRadioSupported() {
    	boolean result = false;
    	Context context = smlNpsService.appContext;

        if(context != null){
        	// The result starts true and is cleared when neither FM package is installed or when
        	// the one found is disabled. The second package name is tried only when the first is
        	// missing, so a disabled first package is never replaced by the second.
        	result = true;
        	PackageInfo info = smlNpsService.getPackageInfoSafe(context, "com.sec.android.app.fm");
        	if (info == null) {
        		NpsLogger.log(1, "first FM Radio not Support");
        		info = smlNpsService.getPackageInfoSafe(context, "com.samsung.app.fmradio");
        	}
        	
        	if (info == null || !info.applicationInfo.enabled) {
        		result = false;
        		NpsLogger.log(1, "second FM Radio not Support");
        	}
        }

        return result;
    }

    // Browser 지원여부 판별
    public static boolean isBrowserSupported() {
        boolean result = false;
    	Context context = smlNpsService.appContext;

        if(context != null){
        	result = true;
        	// True only when the browser package exists and is enabled. A null app context gives
        	// false without any lookup.
        	PackageInfo info = smlNpsService.getPackageInfoSafe(context, "com.android.browser");
        	if (info == null || !info.applicationInfo.enabled) {
        		result = false;
        		NpsLogger.log(1, "browser not Support");
        	}
        }

        return result;
    }

    /**
     *  사용중인 Memo APP 의 type을 가져온다.
     */
	public static int getMemoAppType(Context context) {
		int nRet = 0;

		// All four lookups run first; the type is then chosen from the combinations.
		PackageInfo nPackageInfo_Snote_nosnb = smlNpsService.getPackageInfoSafe(context, "com.sec.android.provider.snote");
		PackageInfo nPackageInfo_Memo_snb = smlNpsService.getPackageInfoSafe(context, "com.sec.android.widgetapp.diotek.smemo");
		PackageInfo nPackageInfo_Memo_nosnb = smlNpsService.getPackageInfoSafe(context, "com.sec.android.app.memo");
		PackageInfo nPackageInfo_Samsung_Note_nosnb = smlNpsService.getPackageInfoSafe(context, "com.samsung.android.app.memo");

		// Pairs are tested before single packages, so a device with both the snote provider and
		// the smemo widget gets 4, not 3. The newest memo package gives 6 only when none of the
		// other three is installed, and no package at all gives 0. For example, the snote provider
		// plus the plain memo app gives 2.
		if (nPackageInfo_Snote_nosnb != null && nPackageInfo_Memo_snb != null)
			nRet = 4;
		else if (nPackageInfo_Snote_nosnb != null && nPackageInfo_Memo_nosnb != null)
			nRet = 2;
		else if (nPackageInfo_Memo_snb != null)
			nRet = 3;
		else if (nPackageInfo_Memo_nosnb != null)
			nRet = 1;
		else if (nPackageInfo_Snote_nosnb != null)
			nRet = 5;
		else if (nPackageInfo_Samsung_Note_nosnb != null)
			nRet = 6;

		return nRet;

	}

    /**
     * 기기의 내장메모리 root 경로 String 반환한다.
     */
    public static String getExternalStoragePath() {
    	// Primary external storage root. It is the prefix that path labelling maps to "Internal:",
    	// and `deleteFile` and `deleteDirectoryRecursive` use it to decide whether to send MTP
    	// broadcasts.
    	return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * SdCard 경로 String 반환
     */
	public static String getSdCardPath() {
		// Returns the path of the first removable volume other than "/storage/Private", or null.
		// With volumes [non-removable internal, removable /storage/Private, removable
		// /storage/1234-5678], the loop skips the first, resets the private one back to null and
		// returns /storage/1234-5678.
		String szTemp = null;
		NpsLogger.log(1, "getExternalPathType");
		int length;

		if (smlNpsService.appContext != null) {
			StorageManager storageManager = (StorageManager) smlNpsService.appContext.getSystemService(Context.STORAGE_SERVICE);
			if (storageManager != null) {
				StorageVolume[] volume = storageManager.getVolumeList();

				length = volume.length;
				for (int i = 0; i < length; i++) {
					boolean remove = volume[i].isRemovable();
					if (remove) {
						szTemp = volume[i].getPath();
						NpsLogger.log(4, "Sd-Card path = " + szTemp);
						if (!"/storage/Private".equals(szTemp)) {
							NpsLogger.log(4, "Sd-Card path found! break.");
							break;
						} else {
							NpsLogger.log(4, "Sd-Card path is private. skip.");
						}
						// Clearing here makes a list whose only removable volume is the private
						// one end with null instead of that path.
						szTemp = null;

					}
				}

			}
		}
		return szTemp;
	}
    

    public synchronized static void boostCpu(String szReason) {
    	if (dvfsHelper == null) {
    		// The helper and its 90 percent clock are built only on the first call after start-up
    		// or after `releaseBoost`.
    		dvfsHelper = new DVFSHelper(smlNpsService.appContext, 12, 0L);
    		_clock = dvfsHelper.getApproximateCPUFrequencyByPercentOfMaximum(0.9f);
    		NpsLogger.log(1, "_clock = " + _clock);
    	}

    	// The CPU option is added on every call, but only when a positive frequency was found.
    	if (_clock >0) {    					
    		dvfsHelper.addExtraOption("CPU", _clock);
    	}
    	dvfsHelper.acquire(30000);
    }

   public static void releaseBoost() {
    	// Drops the cached helper under `sync`. Nothing else here touches it.
    	NpsLogger.log(1, "BoostRelease");
    	synchronized (sync) {

    		if (dvfsHelper != null) {
    			dvfsHelper = null;
    		}
   	
    	}
    }

	/**
	 * 파일경로의 저장소 경로를 Internal:/External: 라벨로 변경하여 리턴한다.
	 */
	public static String replaceStoragePathsWithLabels(String path) {
		// Turns absolute storage paths into portable labels for a backup. Every occurrence is
		// replaced, not only a prefix. If the storage root were /storage/emulated/0, then
		// "/storage/emulated/0/DCIM/a.jpg" becomes "Internal:/DCIM/a.jpg". Internal prefixes are
		// rewritten before the SD card path.
		String sdCardPath = getSdCardPath();
		String result = path.replace(getExternalStoragePath(), "Internal:")
				.replace("/storage/sdcard0", "Internal:")
				.replace("/mnt/sdcard", "Internal:");
		// Without a removable card only the fixed legacy mount points below can become
		// "External:".
		if (sdCardPath != null) {
			result = result.replace(sdCardPath, "External:");
		}
		return result
				.replace("/mnt/extSdCard", "External:")
				.replace("/mnt/sdcard/external_sd", "External:")
				.replace("/mnt/sdcard/extStorages/SdCard", "External:")
				.replace("/mnt/sdcard/Storages/sd", "External:");
	}

	/**
	 * 수신한 파일 경로를 단말에 맞게 변경한다.
	 */
	public static String restoreStoragePathLabels(String backupPath) {
		// Inverse of the labelling for restore. When no SD card is found, "External:" labels stay
		// in the returned string unchanged.
		String result = backupPath.replace("Internal:", getExternalStoragePath());
		String sdCardPath = getSdCardPath();
		return sdCardPath == null ? result : result.replace("External:", sdCardPath);
	}

    /**
     * 파일을 암호화하여 지정한 폴더에 .exml 파일로 저장한다.
     */
	public static void encryptToExml(File contentfile, String dsk, int irolllevel) {
		// Encrypts a file into the IV-prefixed CBC format, writing "<name without last
		// extension>.exml" into folder `dsk`. For example "Contact.xml" becomes "Contact.exml".
		// The file name must contain a dot; otherwise `substring(0, -1)` throws before any file is
		// opened. All other failures are only printed, so the caller gets no signal.
		String rolllevelstring;
		SecretKeySpec cryptionkey;
		File keyfile;
		File contentfile_name;
		String strFileName;
		String strFileExt;
		// Get cryption key
		rolllevelstring = String.format(Locale.US, "%s%08x", getCryptionKey(), irolllevel);
		cryptionkey = null;
		try {
			// The password is the `getCryptionKey` string followed by `irolllevel` as eight
			// lowercase hex digits, so level 10 appends "0000000a". Decrypting needs the same
			// level.
			cryptionkey = smlModelDefine.deriveAesKey(rolllevelstring);
		} catch (Exception e) {
			e.printStackTrace();
		}

		keyfile = new File(dsk);
		contentfile_name = contentfile;
		strFileName = contentfile_name.getName();
		strFileExt = strFileName.substring(0, strFileName.lastIndexOf("."));
		File outFile = new File(keyfile, strFileExt + ".exml");
		OutputStream encStream = null;
		InputStream ins = null;
		OutputStream os = null;

		try {
			ins = new FileInputStream(contentfile_name);
			os = new FileOutputStream(outFile);
			encStream = smlModelDefine.createEncryptingStream(os, cryptionkey);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
				encStream.write(buffer, 0, size);
			}
		} catch (Exception fosfromfileex) {
			fosfromfileex.printStackTrace();
		} finally {
			// The cipher stream is closed before the file stream so its final padded block is
			// written while the file is still open.
			if (encStream != null) {
				try {
					encStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

    /**
     * 파일을 암호화하여 .bk 파일로 저장한다.
     */
	public static boolean makeEncryptedBackup(File file) {
		// Encrypts `file` into `path_inbound` + ".bk" in the same folder, overwriting any earlier
		// copy. The key comes from the fixed string "RANDOM", which `decryptFile` uses for item
		// ids below 6. Returns false only when opening, reading or writing fails; a failed key
		// derivation leaves the key null, so initialising the cipher then fails inside the try and
		// also gives false.
		String folder;
		SecretKeySpec cryptionkey;
		File keyfile;

		cryptionkey = null;

		try {
			cryptionkey = smlModelDefine.deriveAesKey("RANDOM");
		} catch (Exception pbeex) {
			pbeex.printStackTrace();
		}

		folder = file.getParent();
		keyfile = new File(folder, path_inbound + ".bk");
		OutputStream encStream = null;
		InputStream ins = null;
		OutputStream fos = null;
		try {
			fos = new FileOutputStream(keyfile);
			ins = new FileInputStream(file);
			encStream = smlModelDefine.createEncryptingStream(fos, cryptionkey);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
				encStream.write(buffer, 0, size);
			}
		} catch (Exception fosfromfileex) {
			fosfromfileex.printStackTrace();
			return false;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (encStream != null) {
				try {
					encStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

    /**
     * 라디오 파일을 암호화하여 Radio.bk 파일로 저장한다.
     */
	public static boolean makeRadioBackup(File file) {
		// Same procedure as `makeEncryptedBackup`, but the key comes from `getCryptionKey()` and
		// the output is always "Radio.bk" beside the input. `decryptFile` with an item id of 6 or
		// more uses the same derivation.
		String folder;
		SecretKeySpec cryptionkey;
		File keyfile;

		cryptionkey = null;

		try {
			cryptionkey = smlModelDefine.deriveAesKey(getCryptionKey());
		} catch (Exception pbeex) {
			pbeex.printStackTrace();
		}

		folder = file.getParent();
		keyfile = new File(folder, "Radio.bk");
		OutputStream encStream = null;
		InputStream ins = null;
		OutputStream fos = null;
		try {
			fos = new FileOutputStream(keyfile);
			ins = new FileInputStream(file);
			encStream = smlModelDefine.createEncryptingStream(fos, cryptionkey);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
				encStream.write(buffer, 0, size);
			}
		} catch (Exception fosfromfileex) {
			fosfromfileex.printStackTrace();
			return false;
		} finally {

			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (encStream != null) {
				try {
					encStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

    /**
     * 파일을 복호화한다.
     */
	public static void decryptFile(File plainFile, File encrypted, int nBackupItemId) {
		// Reads IV-prefixed ciphertext from `plainFile` and writes the plaintext to `encrypted`.
		// Item ids of 6 and up use the `getCryptionKey` password; lower ids use "RANDOM". So id 3
		// reverses `makeEncryptedBackup` and id 12 reverses `makeRadioBackup`. Errors are printed
		// and not reported.
		SecretKeySpec cryptionkey;
		// Get cryption key
		cryptionkey = null;
		try {
			//by enckey
			if(nBackupItemId >= 6){
				cryptionkey = smlModelDefine.deriveAesKey(getCryptionKey());
			}
			//by randomkey
			else{
				cryptionkey = smlModelDefine.deriveAesKey("RANDOM");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		InputStream ins = null;
		InputStream is = null;
		OutputStream fos = null;
		try {
			ins = new FileInputStream(plainFile);
			is = smlModelDefine.createDecryptingStream(ins, cryptionkey);
			fos = new FileOutputStream(encrypted);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = is.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, size);
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

    /**
     * 메모 키로 파일을 암호화한다.
     */
	public static void encryptFile(File memofile_name, File outFile) {
		// Same IV-prefixed format, keyed from the native memo key string. If `getNMemoKey` returns
		// null, deriving the key throws, the exception is printed, and the stream setup then fails
		// inside the try.
		SecretKeySpec cryptionkey;
		cryptionkey = null;
		try {
			cryptionkey = smlModelDefine.deriveAesKey(getNMemoKey());
		} catch (Exception e) {
			e.printStackTrace();
		}

		InputStream ins = null;
		OutputStream encStream = null;
		OutputStream os = null;
		try {
			os = new FileOutputStream(outFile);
			ins = new FileInputStream(memofile_name);
			encStream = smlModelDefine.createEncryptingStream(os, cryptionkey);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
				encStream.write(buffer, 0, size);
			}
		} catch (Exception fosfromfileex) {
			fosfromfileex.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (encStream != null) {
				try {
					encStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

    /**
     * 패스워드로부터 AES 키 를 생성한다.
     */
	public static SecretKeySpec deriveAesKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
		// The key is the first 16 bytes of SHA-256 over the UTF-8 password, which gives AES-128.
		// The same password always gives the same key, so encryption and decryption only need to
		// agree on the password string. A null password throws a NullPointerException before the
		// static cipher is replaced.
		final int KEY_SIZE = 16;
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(password.getBytes("UTF-8"));
		byte[] digestOfPassword = md.digest();
		byte[] keyBytes = new byte[KEY_SIZE];
		System.arraycopy(digestOfPassword, 0, keyBytes, 0, keyBytes.length);
		// Side effect the stream helpers depend on: each derivation installs a new cipher instance
		// for the next stream.
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		return key;
	}

   /**
    * IV 를 기록하고 암호화 스트림을 생성한다.
    */
	public static OutputStream createEncryptingStream(OutputStream os, SecretKeySpec key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException {
		// The IV is random and as long as the cipher block (16 bytes for AES). It is written in
		// clear ahead of the ciphertext, so each file is [IV][CBC ciphertext]. A 1000-byte input
		// becomes 16 + 1008 = 1024 bytes, because PKCS5 padding rounds up to the next multiple of
		// 16. The caller must close the returned stream to flush the last block.
		byte[] iv = new byte[cipher.getBlockSize()];
		SecureRandom prng = new SecureRandom();
		prng.nextBytes(iv);
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		os.write(iv);
		cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
		return new CipherOutputStream(os, cipher);
	}

	/**
	 * Reads the leading IV and initialises the shared cipher for decryption. An empty input, where
	 * `read` returns -1, gives null instead of a stream, so callers must check for null before
	 * reading; `decryptExmlToXml` does.
	 */
	public static InputStream createDecryptingStream(InputStream is, SecretKeySpec key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException {
		byte[] iv = new byte[cipher.getBlockSize()];
		int readlen = 0;
		readlen = is.read(iv);
		if (readlen <= 0)
			return null;
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
		return new CipherInputStream(is, cipher);
	}

    /**
     * 파일이 없을 때 DeviceInfo xml 을 생성한다.
     */
	public static void writeDeviceInfoIfMissing(Context c, String devicePath) {
		// Writes the file only when no regular file exists at the path. An existing DeviceInfo
		// file is kept as it is.
		File deviceFile = new File(devicePath);
		if (!deviceFile.isFile()) {
			DeviceInfoXmlWriter deviceInfo = new DeviceInfoXmlWriter(c, devicePath);
			writeStringToFile(devicePath, deviceInfo.toXmlString());
		}
	}

	public static void writeServiceInfoIfMissing(Context c, String serviceInfo) {
		// Same only-if-missing rule for the service descriptor.
		File serviceFile = new File(serviceInfo);
		if (!serviceFile.isFile()) {
			BackupServiceInfo bsi = new BackupServiceInfo(c);
			writeStringToFile(serviceInfo, bsi.buildServiceXml());
		}
	}

	public static void writeHashFileIfMissing(String hkPath) {
		// Stores the Base64 MD5 of the current cryption key string. Because an existing file is
		// never rewritten, the key in effect on the first call decides the stored hash.
		File hkFile = new File(hkPath);

		if (!hkFile.isFile()) {
			String md5base64 = getMd5Base64();
			writeStringToFile(hkPath, md5base64);
		}
	}

    /**
     * Manifest.xml 파일을 생성한다.
     */
	public static void writeManifest(Context c, String folder, int nGroupCount) {
		ManifestWriter manifestWriter;
		String xmlString;
		long totalBoardSize;

		String ManifestFilePath = folder + "/Manifest.xml";
		File file = new File(folder);

		// The total is taken before Manifest.xml is written. It therefore includes a Manifest.xml
		// left from an earlier run but never the one being written now.
		totalBoardSize = getDirectorySize(file);
		manifestWriter = new ManifestWriter(c,nGroupCount, totalBoardSize);
		xmlString = manifestWriter.createManifest();
		writeStringToFile(ManifestFilePath, xmlString);
	}
	
	/**
	 * 암호화된 Manifest 파일을 생성한다.
	 */
	public static void writeEncManifest(String folder) {
		// Unlike the .exml files from `encryptToExml`, this one uses `writeEncryptedString`: plain
		// "AES" with the raw `getKey()` bytes and no IV. It can be read back with
		// `decryptFileToString(getKey(), path)`, which is what `hasEncLevel` does.
		NpsLogger.log(1, "makeEncManifest");

		String encManifestString;

		String ManifestFilePath = folder + "/Manifest.exml";

		ManifestWriter manifestWriter = new ManifestWriter();
		encManifestString = manifestWriter.createEncManifest();
		writeEncryptedString(encManifestString, ManifestFilePath);
	}

	public static boolean hasEncLevel(String filepath) {
		// Decrypts with the raw user key and looks for the substring "Enc_level". A wrong key,
		// missing file or empty content gives false.
		String readxml = decryptFileToString(getKey(), filepath);
		if (readxml == null || readxml.length() <= 0) 
			return false;
		//check if it has "Enc_level"
		if (readxml.contains("Enc_level"))
			return true;
		else
			return false;		
	}

	/**
	 * 폴더내 파일 정보를 담고 있는 filelist.xml 파일을 생성한다.
	 */
	public static void writeFileList(String folder) {
		String backupFilePath;
		String fileListString;

		backupFilePath = folder + "/filelist.xml";
		File directory = new File(folder);

		// Nothing is written when the folder does not exist.
		if (directory.exists()) {
			FileListXmlWriter flxw = new FileListXmlWriter(folder);
			fileListString = flxw.toXmlString().toString();

			writeStringToFile(backupFilePath, fileListString);
		}

	}

	/**
	 * 단말 내 미디어 목록 파일을 생성한다.
	 */
	public static void writeMultiMediaList(String path, MediaLists pMediaLists, String szCategory) {
		
		NpsLogger.log(1, "makeMultiMediaFileList");

		String szMultimediaList = "";
		String szMultimediaFile = "";

		// An empty path writes nothing. Path and category are joined with no separator, so
		// "/backup/" with "Music" gives "/backup/Music"; the caller must supply the slash.
		if (!path.isEmpty()) {
			szMultimediaFile += path;
			szMultimediaFile += szCategory;

			MultimediaListWriter mlw = new MultimediaListWriter(szCategory);
			szMultimediaList = mlw.createFileList(pMediaLists);
			writeStringToFile(szMultimediaFile, szMultimediaList);
		}

	}

	/**
	 * 단말 내 미디어 파일을 암호화한다.
	 */
	public static boolean encryptMediaFile(String src){
		String dst ;
		boolean bReturn =false;
		// `src` is relative to the storage root: "/DCIM/a.jpg" reads <root>/DCIM/a.jpg and writes
		// <root>/DCIM/a.jpg.senc. The plain source file is kept.
		dst = getExternalStoragePath() + src + ".senc";
		String tempstring = "";
		String[] temppath = src.split("/");
		src = getExternalStoragePath() + src;
		for (int i = 0; i < temppath.length; i++)
			tempstring = tempstring.concat(temppath[i]).concat("/");

		try {
			// This uses raw AES with the user key bytes and no IV prefix. A null key throws inside
			// `SecretKeySpec`, which is caught, so the method returns false.
			if (encryptFileAes(getKey(), new File(src), new File(dst)) == 0) {
				NpsLogger.log(1, "mediaEncryptFile success #######");
				notifyMtpObjectChange(smlNpsService.appContext, OBJECT_ADDED_CODE, dst);
				bReturn = true;
			}else{
				NpsLogger.log(1, "mediaEncryptFile fail #######");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bReturn;
	}

	/**
	 * 단말 내 미디어 파일을 복호화한다.
	 */
	public static boolean decryptMediaFile(String src){
		// Here `src` is an absolute path, unlike in `encryptMediaFile`. It reads `src` + ".senc",
		// writes the plaintext back to `src`, and deletes the .senc file only when decryption
		// returned success.
		String dst ;
		boolean bReturn =false;
		dst = src + ".senc";
		try {
			File inpt = new File(dst);
			File ouput = new File(src);

		      // On the first use without a key, the user key is loaded from the backup database
		      // and cached through `setKey`. If the database holds none, nothing is decrypted and
		      // false is returned.
		      if(getKey() == null){
		    	   SQLiteDatabase mDBHelper = BackupDatabase.openDatabase(smlNpsService.appContext);
		    	   byte[] dbKey = BackupDatabase.readUserKey(mDBHelper);
		    	   if (dbKey != null) {
		    		   setKey(dbKey);
		    	   }
		   		   BackupDatabase.closeDatabase(mDBHelper); 
		    	}
		    
		      if(getKey() != null){
				if(decryptMediaFileInner(getKey(), inpt, ouput) > 0){
					bReturn = true;
				}
		      }
		} catch (InvalidKeyException e) {
				NpsLogger.log(1, "mediaDecryptFile InvalidKeyException "+e.toString());
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				NpsLogger.log(1, "mediaDecryptFile NoSuchAlgorithmException "+e.toString());
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				NpsLogger.log(1, "mediaDecryptFile NoSuchPaddingException "+e.toString());
				e.printStackTrace();
			} catch(IOException e) {
				NpsLogger.log(1, "mediaDecryptFile IOException "+e.toString());
				e.printStackTrace();
			}

		NpsLogger.log(1,"before smlFileDelete");    	
		if (bReturn) {
			deleteFile(dst);
		}

		return bReturn;
	}

	/**
	 * JSON 파일을 암호화한다.
	 */
	public static boolean encryptJsonFile(String src, String dst){
		boolean bReturn =false;

		 NpsLogger.log(1,"JSonEncryptFile");
		try {
			// JSON files use the native-key IV-prefixed format from `encryptMediaFileWithKey`,
			// where 0 means success. The MTP broadcast is sent only then.
			if (encryptMediaFileWithKey(new File(src), new File(dst)) == 0 ){
				notifyMtpObjectChange(smlNpsService.appContext, OBJECT_ADDED_CODE, dst);
				NpsLogger.log(1,"Success JSonEncryptFile");
				bReturn = true;
			}else{
				NpsLogger.log(1,"Fail JSonEncryptFile");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	/**
	 * PIM 항목 카운트 정보를 생성/저장한다.
	 */
	public static void writePimsCountInfo(String path,String szCategory, ArrayList pPimsCountList) {
		
		NpsLogger.log(1, "makePIMSCountInfo");

		String szPIMSCountList = "";
		String szPIMSFile = "";

		if (!path.isEmpty()) {
			szPIMSFile += path;

			// The category picks a fixed file name under `path`. An unknown category leaves the
			// file name off, so the XML is written to `path` itself.
			if("ContactInfo".equals(szCategory)){
				szPIMSFile +="/ContactInfo.xml";
			}else if("ScheduleInfo".equals(szCategory)){
				szPIMSFile +="/ScheduleInfo.xml";
			}else if("MessageInfo".equals(szCategory)){
				szPIMSFile +="/MessageInfo.xml";
			}else if("MemoInfo".equals(szCategory)){
				szPIMSFile +="/MemoInfo.xml";
			}

			PimsCountWriter pw = new PimsCountWriter(szCategory, pPimsCountList);
			szPIMSCountList = pw.createPimsCount();
			writeStringToFile(szPIMSFile, szPIMSCountList);
		}

	}

	/**
	 * messagetime.xml 을 생성한다.
	 */
	public static void writeMessageTime(String path) {
		String szPIMSCountList = "";
		String szPIMSFile = "";

		SyncPeriodXml nSyncPeriodXml = new SyncPeriodXml();
		szPIMSCountList = nSyncPeriodXml.toXml();
		// The caller must make sure the folder exists. If writing fails, `writeStringToFile`
		// returns false, which is ignored here.
		szPIMSFile = path + "/messagetime.xml";
		writeStringToFile(szPIMSFile, szPIMSCountList);
	}

	/**
	 * 연락처/그룹 카운트 정보를 생성/저장한다.
	 */
	public static void writeContactCountInfo(String path,String szCategory, ArrayList pContactCountList, ArrayList pGroupCountList) {
		NpsLogger.log(1, "makeContactCountInfo");
		String szContactCountList = "";
		String szContactFile = "";

		if (!path.isEmpty()) {
			szContactFile += path;

			// Same mapping as `writePimsCountInfo`, except that "MemoInfo" has no file name here
			// and so falls into the write-to-`path` case.
			if("ContactInfo".equals(szCategory)){
				szContactFile +="/ContactInfo.xml";
			}else if("ScheduleInfo".equals(szCategory)){
				szContactFile +="/ScheduleInfo.xml";
			}else if("MessageInfo".equals(szCategory)){
				szContactFile +="/MessageInfo.xml";
			}

			PimsCountWriter pw = new PimsCountWriter(szCategory, pContactCountList, pGroupCountList);
			szContactCountList = pw.createPimsCount();
			writeStringToFile(szContactFile, szContactCountList);
		}

	}

	/**
	 * 연락처/그룹 카운트 정보를 다른 형식으로 생성/저장한다.
	 */
	public static void writeAnotherContactCountInfo(String path,String szCategory, ArrayList pContactCountList, ArrayList pGroupCountList) {
		NpsLogger.log(1, "makeAnotherContactCountInfo");
		String szContactCountList = "";
		String szContactFile = "";

		if (!path.isEmpty()) {
			szContactFile += path;

			// Adds "NewContactInfo" to the mapping and builds the XML with
			// `createAnotherPimsCount` instead of `createPimsCount`.
			if("ContactInfo".equals(szCategory)){
				szContactFile +="/ContactInfo.xml";
			}else if("NewContactInfo".equals(szCategory)){
				szContactFile +="/NewContactInfo.xml";
			}else if("ScheduleInfo".equals(szCategory)){
				szContactFile +="/ScheduleInfo.xml";
			}else if("MessageInfo".equals(szCategory)){
				szContactFile +="/MessageInfo.xml";
			}

			PimsCountWriter pw = new PimsCountWriter(szCategory, pContactCountList, pGroupCountList);
			szContactCountList = pw.createAnotherPimsCount();
			writeStringToFile(szContactFile, szContactCountList);
		}

	}

	/**
	 * 디렉토리의 파일사이즈를 구한다
	 */
	public static long getDirectorySize(File pPath) {
		// Recursive sum of file lengths; a path that does not exist counts as 0. A folder holding
		// a.xml (100 bytes) and sub/b.bin (50 bytes) gives 150.
		long totalSize = 0L;

		if (pPath.exists()) {
			File[] allFileList = pPath.listFiles();
			int fileListTop = allFileList.length;

			for (int i = 0; i < fileListTop; i++) {
				if (allFileList[i].isDirectory()) {
					totalSize += getDirectorySize(allFileList[i]);
				} else {
					totalSize += allFileList[i].length();
				}
			}
		}
		return totalSize;
	}

	public static byte[] readFileBytes(String strFilePath) {
		byte[] data = null;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(strFilePath);
			// The buffer is sized from `available()` and filled with a single read. An empty file
			// gives a zero-length array, because reading into an empty buffer returns 0, not -1. A
			// missing file gives null.
			data = new byte[fis.available()];

			if (fis.read(data) < 0) {
				NpsLogger.log(1, "file read fail!!");
				data = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}

	public static boolean appendToFile(String fileName, String content) {

		boolean bRet = true;
		BufferedWriter writer = null;

		try {
			File file = new File(fileName);
			// The `true` flag opens the file in append mode, so content is added after existing
			// bytes rather than replacing them.
			writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			bRet = false;
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}
	
	public static boolean writeStringToFile(String strFilePath, String data) {
		boolean bRet = true;
		File file = new File(strFilePath);
		FileOutputStream fos = null;
		try {
			// Truncates and rewrites the file. `getBytes()` uses the default charset, which is
			// UTF-8 on Android. Only I/O and security failures turn into false.
			fos = new FileOutputStream(file);
			fos.write(data.getBytes());
		} catch (IOException e) {
			NpsLogger.log(1, "file write fail!!");
			bRet = false;
		} catch (SecurityException se){
			NpsLogger.log(1, "file write fail!!");
			bRet = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bRet;
	}

	public static boolean deleteFile(String item) {
		File pFile;
		boolean bFile = true;

		// MTP removal is announced only for paths under the internal storage root; paths on an SD
		// card are deleted silently.
		boolean sdCard = item.contains(getExternalStoragePath()) ;

		try {
			pFile = new File(item);
			if (pFile.exists()) {
				// The result of `delete()` is not checked, so the method returns true when the
				// file is missing or when deletion fails. False comes only from a
				// SecurityException.
				pFile.delete();

				if(sdCard)
				{
					notifyMtpObjectChange(smlNpsService.appContext, OBJECT_REMOVED_CODE, item);
				}
			}
		} catch (SecurityException e) {
			NpsLogger.log(1, "file delete fail!!");
			e.printStackTrace();
			bFile = false;
		}
		return bFile;

	}

	/**
	 * False means either that creation failed or that the path already existed, so it cannot be
	 * read as a failure signal. `unzipFile` ignores it.
	 */
	public static boolean makeDirectories(String item) {
		File pPath = new File(item);

		if (!pPath.exists()) {
			return pPath.mkdirs();
		}

		return false;
	}

	public static void deleteDirectoryRecursive(String item) {
		 boolean sdCard = item.contains(getExternalStoragePath()) ;
		File pDir = new File(item);
		if (pDir.exists()) {
			File[] fileList = pDir.listFiles();
			if (fileList != null) {
				int len = fileList.length;
				// Children go first because `File.delete` cannot remove a non-empty directory.
				// Files go through `deleteFile`, so each one under the internal root gets its own
				// removal broadcast before the directory's broadcast.
				for (int idx = 0; idx < len; idx++) {
					if (fileList[idx].isDirectory()) {
						deleteDirectoryRecursive(fileList[idx].getPath());
					} else {
						deleteFile(fileList[idx].getPath());
					}
				}
			}
			pDir.delete();
			if(sdCard)
			{
				notifyMtpObjectChange(smlNpsService.appContext, OBJECT_REMOVED_CODE, item);
			}
		}
	}

	public static void zipAndRemoveSource(String item, String destFolder, String destFile) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
		File target = null;

		target = new File(item);
		if (!target.isFile() && !target.isDirectory()) {
			NpsLogger.log(1, "smlFileZip() - sourcePath is not file or not directory");
			return;
		}

		// The archive is first written under a dot-prefixed temporary name. `destFolder` is joined
		// without a separator, so "/x/" and "b.zip" give "/x/.b.zip", later renamed to "/x/b.zip".
		String zipPathTmp = destFolder + "." + destFile;
		String zipPathZip = destFolder + destFile;
		String pszFile = item;

		try {
			fos = new FileOutputStream(zipPathTmp);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			// Deflate level 8 on the 0 to 9 scale.
			zos.setLevel(8);

			addFileToZip(target, pszFile, zos);

			zos.finish();
		} catch (ZipException e) {
			NpsLogger.log(3, e.toString());
			// 압축 오류 시 원본 삭제와 이름 변경을 하지 않는다.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when zipping finished without an exception. The source is deleted before
		// the rename, so if the rename fails the data survives only under the temporary name.
		deleteDirectoryRecursive(item);

		File zipFile = new File(zipPathTmp);
		File zipFileNew = new File(zipPathZip);
		boolean isSuccess = zipFile.renameTo(zipFileNew);

		if (isSuccess) {
			notifyMtpObjectChange(smlNpsService.appContext, OBJECT_ADDED_CODE, zipPathZip);
		} else {
			NpsLogger.log(3, "renameTo fail");
		}
	}

	/**
	 * Adds `f`, or every file below it, with entry names relative to `pszFile`. Directories
	 * produce no entries of their own, so empty folders are not kept. A folder named ".metadata"
	 * (any case) is skipped along with its contents.
	 */
	private static void addFileToZip(File f, String pszFile, ZipOutputStream zos) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		String filePath = "";

		if (f.isDirectory()) {
			// file가 directory인경우 해당 directory하위의 file list를 얻어
			// zip파일에 추가
			if (!".metadata".equalsIgnoreCase(f.getName())) {
				File[] fileList = f.listFiles();
				int listCount = fileList.length;
				for (int idx = 0; idx < listCount; idx++) {
					addFileToZip(fileList[idx], pszFile, zos);
				}
			}
		} else {

			try {
				// 전달받은 file경로중 root정보를 제외한 경로명을 구함
				filePath = f.getPath();
				// Cuts the root plus one separator: with root "/x/data", the file
				// "/x/data/sub/a.txt" becomes entry "sub/a.txt". The root must therefore be passed
				// without a trailing slash.
				filePath = filePath.substring(pszFile.length() + 1, filePath.length());

				// input파일 준비
				fis = new FileInputStream(f);
				bis = new BufferedInputStream(fis);
				// zip파일 entry정보 추가
				ZipEntry ze = new ZipEntry(filePath);
				// zip파일의 추가되는(compressed) 파일의 생성시간을 변경하여
				// original 파일과 생성시간을 같게함.
				ze.setTime(f.lastModified());
				zos.putNextEntry(ze);
				// input file을 읽어들이면서, zip파일에 추가한다.
				byte[] buffer = new byte[4096];
				int readCnt = 0;
				while ((readCnt = bis.read(buffer, 0, buffer.length)) != -1) {
					zos.write(buffer, 0, readCnt);
				}
				zos.closeEntry();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static boolean unzipFile(String item, String destFolder) {
		FileInputStream fis = null;
		ZipInputStream zis = null;
		ZipEntry zentry = null;
		boolean bResult = false;

		try {
			fis = new FileInputStream(item);
			zis = new ZipInputStream(fis);

			makeDirectories(destFolder);

			bResult = false;
			while ((zentry = zis.getNextEntry()) != null) {

				String fileNameToUnzip = zentry.getName();
				File targetFile = new File(destFolder, fileNameToUnzip);

				// Each entry is resolved canonically and must stay at or under the destination
				// folder. An entry such as "../x.txt" resolves outside it, stops extraction and
				// returns false, leaving already-extracted files in place.
				String targetDirPath = targetFile.getCanonicalPath();
				String destDirPath = new File(destFolder).getCanonicalPath();
				if (!targetDirPath.equals(destDirPath) && !targetDirPath.startsWith(destDirPath + File.separator)) {
					bResult = false;
					break;
				}

				if (zentry.isDirectory()) {
					makeDirectories(targetFile.getAbsolutePath());
				} else {
					makeDirectories(targetFile.getParent());
					// The result reflects the last file entry. An archive that contains only
					// directory entries, or no entries, therefore returns false.
					bResult = extractZipEntry(zis, targetFile);
					if (bResult == false) {
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			bResult = false;
		} finally {
			if (bResult) {
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bResult;
	}

	/**
	 * Copies the current zip entry into `newFile`, overwriting it. A failure leaves the partly
	 * written file on disk.
	 */
	protected static boolean extractZipEntry(ZipInputStream zis, File newFile) {
		FileOutputStream fos = null;
		byte[] buffer = new byte[4096];
		int cnt = 0;
		int len = 0;

		try {
			fos = new FileOutputStream(newFile);
			while ((len = zis.read(buffer)) != -1) {
				if (len == 0) {
					// 0 바이트 읽기가 50번 연속되면 실패로 처리한다.
					if (++cnt == 50)
						return false;
				} else {
					cnt = 0;
				}
				fos.write(buffer, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * 미디어 스캔을 요청하고 잠시 대기한다.
	 */
	public static void triggerMediaScan(Context context) {
		NpsLogger.log(1, "Media_Scan");
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		// Asks for a rescan by broadcasting a media-mounted intent for the external storage root.
		// The intent filter built above is never registered.
		Intent i = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
		context.sendBroadcast(i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));

		try {
			// Blocks the calling thread for a fixed 3000 ms and does not wait for any
			// scan-finished signal. A null context fails before this point.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		NpsLogger.log(2, "Media_Scan Finish");
	}

	public static void triggerMultiMediaScan(Context context) {
		NpsLogger.log(1, "smlMultiMediaMediaScan");
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");

		// Same broadcast as `triggerMediaScan`, but with no wait and skipped when the context is
		// null.
		if (context != null) {
			Intent i = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			context.sendBroadcast(i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
		}

		NpsLogger.log(2, "smlMultiMediaMediaScan Finish");
	}
	
	public static int notifyMtpObjectChange(Context context, int style, String path) {
		int result = 0;
		StringBuffer sf = new StringBuffer();
		sf.append(path);
		// A trailing slash becomes a space that `trim()` removes, so "/a/b/" is reported as
		// "/a/b". The method always returns 0.
		if (path.endsWith("/"))
		{
			sf.setCharAt(path.length()-1, ' ');
		}
		
		Intent i = null;
		if (style == OBJECT_ADDED_CODE) {
			i = new Intent("com.android.MTP.OBJECT_ADDED");

		} else if (style == OBJECT_REMOVED_CODE) {
			i = new Intent("com.android.MTP.OBJECT_REMOVED");
		} else {
			i = new Intent("com.android.MTP.OBJECT_PROP_CHANGED");
		}

		if(context != null){
			i.putExtra("Path", sf.toString().trim());
			context.sendBroadcast(i);
		}
		return result;
	}

	public static int  getPackageVersionCode(Context context, String item)
	{
		PackageInfo packageInfo = null;
		packageInfo = smlNpsService.getPackageInfoSafe(context, item);
		if (packageInfo != null) {
			// -1 means the package lookup returned nothing.
			return packageInfo.versionCode ;
		}
		return -1;
	}

	/**
	 * 암호화된 .exml 파일을 복호화하여 .xml 파일로 저장하고 원본을 삭제한다.
	 */
	public static boolean decryptExmlToXml(String path) {
		// Turns "dir/Contact.exml" into "dir/Contact.xml" with the `getCryptionKey` password, then
		// deletes the .exml through `deleteFile`. An empty encrypted file yields a null stream, so
		// an empty .xml is written, the source is deleted and true is returned. Only a missing
		// file or a stream exception gives false.
		SecretKeySpec cryptionkey = null;
		try {
			cryptionkey = smlModelDefine.deriveAesKey(getCryptionKey());
		} catch (Exception e) {
			e.printStackTrace();
		}

		File encFile = new File(path);
		if (!encFile.isFile()) {
			return false;
		}

		String strFileName = encFile.getName();
		String folder = encFile.getParent();
		String strBaseName = strFileName.substring(0, strFileName.lastIndexOf("."));
		File outFile = new File(folder, strBaseName + ".xml");

		FileInputStream ins = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			ins = new FileInputStream(encFile);
			is = smlModelDefine.createDecryptingStream(ins, cryptionkey);
			fos = new FileOutputStream(outFile);

			int size;
			byte[] buffer = new byte[1024];
			if (is != null) {
				while ((size = is.read(buffer, 0, buffer.length)) != -1) {
					fos.write(buffer, 0, size);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		deleteFile(path);
		return true;
	}

	/**
	 * .xml 파일을 암호화하여 .exml 파일로 저장하고 원본을 삭제한다.
	 */
	public static boolean encryptXmlToExml(String path) {
		// Inverse of `decryptExmlToXml`: "dir/Contact.xml" becomes "dir/Contact.exml" and the
		// plain file is deleted on success. A name without a dot throws from `substring` before
		// any file is opened.
		SecretKeySpec cryptionkey = null;
		try {
			cryptionkey = smlModelDefine.deriveAesKey(getCryptionKey());
		} catch (Exception e) {
			e.printStackTrace();
		}

		File plainFile = new File(path);
		if (!plainFile.isFile()) {
			return false;
		}

		String strFileName = plainFile.getName();
		String folder = plainFile.getParent();
		String strBaseName = strFileName.substring(0, strFileName.lastIndexOf("."));
		File outFile = new File(folder, strBaseName + ".exml");

		OutputStream fos = null;
		FileInputStream ins = null;
		OutputStream encStream = null;
		try {
			fos = new FileOutputStream(outFile);
			ins = new FileInputStream(plainFile);
			encStream = smlModelDefine.createEncryptingStream(fos, cryptionkey);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
				encStream.write(buffer, 0, size);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (encStream != null) {
				try {
					encStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		deleteFile(path);
		return true;
	}

	public static boolean isFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** Polls every 100 ms until done holds; false when limitMs ran out. */
	public static boolean waitFor(BooleanSupplier done, long limitMs) throws InterruptedException {
		// The condition is tested before the deadline, so a condition that already holds returns
		// true even with a limit of 0. With a limit of 250 ms and a condition that never holds, it
		// is tested at about 0, 100, 200 and 300 ms and returns false on the fourth test. Timing
		// uses wall-clock time.
		long end = System.currentTimeMillis() + limitMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(100L);
		}
		return true;
	}

	public static boolean isNetworkUnsupported(Context context) {
		// Network type 0 is `ConnectivityManager.TYPE_MOBILE`, so this is true on devices without
		// mobile data support.
		return !((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).isNetworkSupported(0);
	}

	public static boolean isNotVoiceCapable(Context context) {
		return !GeneralUtil.isVoiceCapable(context);
	}

	/**
	 * IT Policy 상태 파일을 읽어 단말 잠금 상태를 가져온다.
	 */
	public static String getPhoneLockStatus(Context context) {
		NpsLogger.log(1, "getPhoneLockStatus");
		// The broadcast asks another component to refresh the status file, which is then polled
		// below.
		context.sendBroadcast(new Intent("com.sec.android.intent.action.KIES_GET_EAS_STATUS"));
		String path = getAppDataRoot(context) + "/com.sec.android.Kies/kies_limit_status.dat";
		NpsLogger.log(1, "path : " + path);

		int retry = 0;
		char[] data;
		String szData;
		while (true) {
			data = BackupFileChecker.readChars(path);
			if (data != null) {
				NpsLogger.log(1, "FileLoad OK!!");
				szData = new String(data);
				break;
			}
			NpsLogger.log(1, "FileLoad Fail!!");
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The file is read up to six times with a 300 ms sleep after each failure, about 1.8 s
			// in the worst case. If no read succeeds, the method returns "FALSE".
			if (++retry > 5) {
				szData = "";
				break;
			}
		}

		if (data == null) {
			NpsLogger.log(1, "Can't open IT Policy file PATH");
			return "FALSE";
		}

		NpsLogger.log(1, "File Data = " + szData);
		// The whole file content must match, ignoring case. "true" gives "TRUE", but "true\n"
		// matches neither branch and gives "".
		if ("True".equalsIgnoreCase(szData)) {
			return "TRUE";
		} else if ("False".equalsIgnoreCase(szData)) {
			return "FALSE";
		}
		return "";
	}

	public static String getBcdUsb() {
		String result = "";
		char[] data = BackupFileChecker.readChars("/sys/class/android_usb/android0/bcdUSB");
		if (data == null) {
			NpsLogger.log(1, "bcdUSB File Open Fail");
		} else {
			NpsLogger.log(1, "bcdUSB File Open Success");
			result = new String(data);
		}
		return result;
	}

	/**
	 * 내장 메모리의 cid/name 으로 고유번호를 만든다.
	 */
	public static String getUniqueNumber() {
		// Builds an ID from the eMMC cid and name sysfs files; either file missing gives "". The
		// first two cid characters choose which two characters of the name are used, and an
		// unlisted prefix uses none.
		String szName = "";
		char[] cidData = BackupFileChecker.readChars("/sys/block/mmcblk0/device/cid");
		char[] nameData = BackupFileChecker.readChars("/sys/block/mmcblk0/device/name");

		if (cidData == null || nameData == null) {
			NpsLogger.log(1, "UN File Open Fail");
			return "";
		}

		NpsLogger.log(1, "UN File Open Success");
		String szCid = new String(cidData);
		String szDeviceName = new String(nameData);
		String szManufacturer = szCid.substring(0, 2);

		if ("15".equalsIgnoreCase(szManufacturer)) {
			szName = szDeviceName.substring(0, 2);
		} else if ("02".equalsIgnoreCase(szManufacturer) || "45".equalsIgnoreCase(szManufacturer)) {
			szName = szDeviceName.substring(3, 5);
		} else if ("11".equalsIgnoreCase(szManufacturer) || "90".equalsIgnoreCase(szManufacturer)) {
			szName = szDeviceName.substring(1, 3);
		} else if ("FE".equalsIgnoreCase(szManufacturer)) {
			szName = szDeviceName.substring(4, 6);
		}

		String szPrefix = "C" + szName;
		// Example: cid prefix "15" with name "ABCDEF" gives "CAB" followed by cid characters 18 to
		// 29, all uppercased. The cid must be at least 30 characters long, or `substring` throws.
		return (szPrefix + szCid.substring(18, 30)).toUpperCase();
	}

	public static String getSomMode() {
		String value = SystemProperties.get("dev.kies.sommode");
		return TextUtils.isEmpty(value) ? "" : value;
	}

	public static String getModelName() {
		// Removes the literal vendor prefix from the model, then appends the CSC model number when
		// one is configured.
		String model = SystemProperties.get("ro.product.model", "");
		String modelNumber = CscFeature.getInstance().getString("CscFeature_Setting_ConfigModelNumber");
		if (TextUtils.isEmpty(model)) {
			model = "";
		}
		if (model.contains("SAMSUNG-")) {
			model = model.replace("SAMSUNG-", "");
		}
		return !TextUtils.isEmpty(modelNumber) ? model + modelNumber : model;
	}

	public static String getDeviceName(Context context) {
		String name = Settings.System.getString(context.getContentResolver(), "device_name");
		return TextUtils.isEmpty(name) ? "" : name;
	}

	public static String getPdaVersion() {
		String value = SystemProperties.get("ro.build.PDA");
		return TextUtils.isEmpty(value) ? "" : value;
	}

	public static String getPhoneVersion() {
		String value = SystemProperties.get("ril.sw_ver");
		return TextUtils.isEmpty(value) ? "" : value;
	}

	public static String getCscVersion() {
		String value = SystemProperties.get("ril.official_cscver");
		return TextUtils.isEmpty(value) ? "" : value;
	}

	public static String getAndroidVersion() {
		String value = SystemProperties.get("ro.build.version.release");
		return TextUtils.isEmpty(value) ? "" : value;
	}

	public static String getBuildTags() {
		String value = SystemProperties.get("ro.build.tags");
		return TextUtils.isEmpty(value) ? "" : value;
	}

	public static String getSalesCode() {
		String salesCode;
		// Korean devices use `ro.csc.sales_code` only, with "KTT" reported as "KTF". Other devices
		// fall back from `ro.csc.sales_code` to `ril.sales_code` and then to the last three
		// characters of `ril.product_code`.
		if (isKorea()) {
			salesCode = SystemProperties.get("ro.csc.sales_code");
			if ("KTT".equals(salesCode)) {
				salesCode = "KTF";
			}
		} else {
			salesCode = SystemProperties.get("ro.csc.sales_code");
			if (TextUtils.isEmpty(salesCode)) {
				salesCode = SystemProperties.get("ril.sales_code");
			}
			if (TextUtils.isEmpty(salesCode)) {
				salesCode = SystemProperties.get("ril.product_code");
				if (!TextUtils.isEmpty(salesCode)) {
					// For example, a product code ending in "ABC" gives the sales code "ABC".
					salesCode = salesCode.substring(salesCode.length() - 3, salesCode.length());
				}
			}
			if (TextUtils.isEmpty(salesCode)) {
				salesCode = "";
			}
		}
		return salesCode;
	}

	public static String getProductCode(Context context) {
		String productCode;
		if (isKorea()) {
			productCode = SystemProperties.get("ro.csc.sales_code", "XXX");
			if ("KTT".equals(productCode)) {
				productCode = "KTF";
			}
		} else {
			String salesCode = getSalesCode();
			// Without mobile network support, the code becomes model + "XXX" + CSC sales code,
			// except for KDI, DCM and XJP, which return the sales code property as it stands.
			if (isNetworkUnsupported(context)) {
				if (!"KDI".equals(salesCode) && !"DCM".equals(salesCode) && !"XJP".equals(salesCode)) {
					String cscSalesCode = SystemProperties.get("ro.csc.sales_code", "XXXXXXXXXXXXXX");
					productCode = "".concat(getModelName()).concat("XXX").concat(cscSalesCode);
				} else {
					productCode = SystemProperties.get("ro.csc.sales_code", "XXXXXXXXXXXXXX");
				}
			} else {
				// For carrier codes not in this list the radio product code is used, and CTC has
				// its own placeholder. Listed codes read the CSC sales code first and may be
				// rewritten below.
				if (!"VZW".equals(salesCode) && !"SPR".equals(salesCode) && !"XAS".equals(salesCode) && !"BST".equals(salesCode)
						&& !"VMU".equals(salesCode) && !"KDI".equals(salesCode) && !"DCM".equals(salesCode) && !"USC".equals(salesCode)
						&& !"MTR".equals(salesCode) && !"XAR".equals(salesCode) && !"TFN".equals(salesCode) && !"TMB".equals(salesCode)
						&& !"CSP".equals(salesCode) && !"CRI".equals(salesCode) && !"LRA".equals(salesCode) && !"ACG".equals(salesCode)
						&& !"XJP".equals(salesCode) && !"CCT".equals(salesCode)) {
					if ("CTC".equals(salesCode)) {
						productCode = SystemProperties.get("ril.product_code", "XXXXXXXXXXXCTC");
					} else {
						productCode = SystemProperties.get("ril.product_code", "XXXXXXXXXXXXXX");
					}
				} else {
					productCode = SystemProperties.get("ro.csc.sales_code", "XXXXXXXXXXXXXX");
				}
				// An inactive product code becomes a placeholder: 11 X's plus the sales code on
				// China devices, and the CTC placeholder or 14 X's otherwise.
				if ("Not Active".equals(productCode)) {
					if ("CTC".equals(salesCode)) {
						productCode = "XXXXXXXXXXXCTC";
					} else if (isChina()) {
						productCode = "XXXXXXXXXXXXXX".substring(0, 11).concat(salesCode);
					} else {
						productCode = "XXXXXXXXXXXXXX";
					}
				} else if ("VZW".equals(salesCode) || "SPR".equals(salesCode) || "XAS".equals(salesCode) || "BST".equals(salesCode)
						|| "VMU".equals(salesCode) || "USC".equals(salesCode) || "MTR".equals(salesCode) || "XAR".equals(salesCode)
						|| "TFN".equals(salesCode) || "TMB".equals(salesCode) || "CSP".equals(salesCode) || "CRI".equals(salesCode)
						|| "LRA".equals(salesCode) || "ACG".equals(salesCode) || "CCT".equals(salesCode)) {
					// Listed carriers always end up with 11 X's plus their sales code, so "VZW"
					// gives "XXXXXXXXXXXVZW" (14 characters). KDI, DCM and XJP are absent here and
					// keep the CSC sales code.
					productCode = "XXXXXXXXXXXXXX".substring(0, 11).concat(salesCode);
				}
			}
		}
		return productCode;
	}

	public static String getSerialNumber() {
		String serial = SystemProperties.get("ril.serialnumber");
		// The radio serial is preferred; `ro.serialno` is used when it is empty.
		return TextUtils.isEmpty(serial) ? SystemProperties.get("ro.serialno") : serial;
	}

	public static String getImei(Context context) {
		String imei = "";
		String salesCode = SystemProperties.get("ro.csc.sales_code");
		String device = SystemProperties.get("ro.product.device");
		// For the "ctc" sales code on two specific device names, the IMEI is read from SIM slot 1
		// through `MultiSimManager`. All other devices use `getDeviceId`. Null or empty results
		// become "".
		if ("ctc".equalsIgnoreCase(salesCode) && ("hlte".equalsIgnoreCase(device) || "klte".equalsIgnoreCase(device))) {
			imei = MultiSimManager.getImei(1);
		} else {
			TelephonyManager manager = getTelephonyManager(context);
			if (manager != null) {
				imei = manager.getDeviceId();
			}
		}
		return TextUtils.isEmpty(imei) ? "" : imei;
	}

	public static String getPhoneNumber(Context context) {
		String number = "";
		TelephonyManager manager = getTelephonyManager(context);
		if (manager != null) {
			// The number is read only when the SIM is ready; any other state gives "".
			if (manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
				number = "";
			} else if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				number = manager.getLine1Number();
			}
		}
		return TextUtils.isEmpty(number) ? "" : number;
	}

	public static String getSecondPhoneNumber(Context context) {
		String line1Number = MultiSimManager.getLine1Number(1);
		return TextUtils.isEmpty(line1Number) ? "" : line1Number;
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing service is retried once after a one-second sleep. The second result, which may
		// still be null, is returned.
		if (manager == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return manager;
	}

	public static String getNetworkOperator(Context context) {
		String operator = "";
		TelephonyManager manager = getTelephonyManager(context);
		String serviceState = SystemProperties.get("ril.servicestate");
		// A three-character `ril.servicestate` is treated as dual SIM. In both cases, a state
		// containing neither '0' nor '2' reads the SIM operator when the SIM is ready. Otherwise
		// slot 0 is asked through `MultiSimManager`, and only in the dual case is slot 1 tried
		// when slot 0 returns empty.
		if (serviceState.length() == 3) {
			NpsLogger.log(1, "Dual SIM !!");
			if (!serviceState.contains("0") && !serviceState.contains("2")) {
				if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					operator = manager.getSimOperator();
				}
			} else {
				operator = MultiSimManager.getNetworkOperator(0);
				NpsLogger.log(1, "Dual SIM getNetworkOperator : " + operator);
				if (TextUtils.isEmpty(operator)) {
					operator = MultiSimManager.getNetworkOperator(1);
				}
			}
		} else {
			NpsLogger.log(1, "Single SIM !!");
			if (!serviceState.contains("0") && !serviceState.contains("2")) {
				if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					operator = manager.getSimOperator();
				}
			} else {
				operator = MultiSimManager.getNetworkOperator(0);
			}
		}
		return operator;
	}

	public static int getCurrentUser() {
		return ActivityManager.getCurrentUser();
	}

	public static int getMyUserId() {
		return UserHandle.myUserId();
	}

	public static long getUserSerialNumber(Context context) {
		UserHandle handle = android.os.Process.myUserHandle();
		return ((UserManager) context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(handle);
	}

	public static String getUserName(Context context, int userId) {
		String userName = ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserName();
		return TextUtils.isEmpty(userName) ? "" : userName;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static String getDeviceType() {
		String characteristics = SystemProperties.get("ro.build.characteristics");
		// "Tablet" when `ro.build.characteristics` contains "tablet", otherwise "Phone".
		return characteristics != null && characteristics.contains("tablet") ? "Tablet" : "Phone";
	}

	public static String getTaskProviderType() {
		String type = "";
		Uri uri = null;
		try {
			uri = Uri.parse("content://com.android.calendar/syncTasks");
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		if (uri != null) {
			type = "splanner";
		} else {
			try {
				uri = Uri.parse("content://tasks/tasks");
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
			if (uri != null) {
				type = "normal";
			}
		}
		return type;
	}

	public static String getAppDataRoot(Context context) {
		// Goes two levels up from the files directory: "/data/data/pkg/files" gives "/data/data".
		// A null context or a missing parent gives "".
		return context != null && context.getFilesDir() != null && context.getFilesDir().getParentFile() != null
				? context.getFilesDir().getParentFile().getParent() : "";
	}

	public static String getConnectPath(Context context) {
		// The result ends with a slash so callers can append file names directly. A null context
		// gives "".
		return context != null ? context.getFilesDir().getParent() + "/connect/" : "";
	}

	public static String getProfilePath(Context context) {
		return context != null ? context.getFilesDir().getParent() + "/profile/" : "";
	}

	/**
	 * profile 폴더와 ServiceInfo/hk/DeviceInfo 파일을 준비한다.
	 */
	public static boolean initProfile(Context context) {
		try {
			// Creates the profile folder before the three files that go into it. Each file is
			// written only if missing.
			makeDirectories(getProfilePath(context));
			writeServiceInfoIfMissing(context, getProfilePath(context) + "ServiceInfo.xml");
			writeHashFileIfMissing(getProfilePath(context) + "hk.xml");
			writeDeviceInfoIfMissing(context, getProfilePath(context) + "DeviceInfo.xml");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The service flags change only after every step succeeds. An exception returns false and
		// leaves them as they were.
		smlNpsService.profilePending = false;
		smlNpsService.profileReady = true;
		return true;
	}

	public static String getMd5Base64() {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null key string throws here and is caught, giving "".
			md.update(getCryptionKey().getBytes("UTF-8"));
			byte[] hash = new byte[16];
			System.arraycopy(md.digest(), 0, hash, 0, hash.length);
			// The digest is 16 bytes, which `Base64.DEFAULT` encodes as 24 characters ending in
			// "==" followed by a newline; the trim below strips that newline.
			result = Base64.encodeToString(hash, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !TextUtils.isEmpty(result) ? result.trim() : result;
	}

	/**
	 * PBKDF2 with HMAC-SHA1, 1000 iterations and a 256-bit length, giving 32 bytes. The salt is
	 * the native key string's bytes, so the same password always gives the same result.
	 */
	public static byte[] generatePbkdf2Key(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		char[] chars = password.toCharArray();
		byte[] salt = getSalt();
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(chars, salt, 1000, 256))
				.getEncoded();
	}

	private static byte[] getSalt() {
		return getLibCryptionkey().getBytes();
	}

	public static byte[] encryptBytes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec sKeySpec = new SecretKeySpec(key, 0, key.length, "AES");
		// Plain "AES" with no IV: the same key and data always give the same bytes. Only
		// `decryptBytes` with the same key reverses it.
		Cipher ecipher = Cipher.getInstance("AES");
		ecipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
		return ecipher.doFinal(data);
	}

	public static byte[] decryptBytes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec sKeySpec = new SecretKeySpec(key, 0, key.length, "AES");
		Cipher dcipher = Cipher.getInstance("AES");
		dcipher.init(Cipher.DECRYPT_MODE, sKeySpec);
		return dcipher.doFinal(data);
	}

	public static void writeEncryptedString(String data, String path) {
		try {
			File file = new File(path);
			// Overwrites the file with the encrypted string bytes. All failures, including a null
			// key, are only printed.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(encryptBytes(getKey(), data.getBytes()));
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String decryptFileToString(byte[] key, String path) {
		NpsLogger.log(1, "decodeFile()");
		String result;
		try {
			// Any failure, including a wrong key that breaks the padding check, gives null instead
			// of an exception.
			byte[] decrypted = decryptBytes(key, loadFileBytes(path));
			result = new String(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static byte[] loadFileBytes(String path) {
		File file = new File(path);
		// The buffer is sized from `length()`, which is 0 for a missing file, so a missing file
		// yields an empty array rather than an error. The content is filled by a single `read`
		// call.
		byte[] data = new byte[(int) file.length()];
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			try {
				bis.read(data);
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}

	private static int encryptFileAes(byte[] key, File plain, File encrypted) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		InputStream is = null;
		SecretKeySpec sKeySpec = new SecretKeySpec(key, 0, key.length, "AES");
		Cipher ecipher = Cipher.getInstance("AES");
		// Streams the file through `update` and writes the final padded block from `doFinal`, with
		// no IV header. It returns 0 on success; every failure surfaces as an exception.
		ecipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
		OutputStream os = null;
		try {
			is = new BufferedInputStream(new FileInputStream(plain));
			os = new BufferedOutputStream(new FileOutputStream(encrypted));
			byte[] buffer = new byte[1024];
			int size;
			while ((size = is.read(buffer)) != -1) {
				byte[] out = ecipher.update(buffer, 0, size);
				if (out != null) {
					os.write(out);
				}
			}
			os.write(ecipher.doFinal());
			return 0;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static int encryptMediaFileWithKey(File src, File dst) {
		SecretKeySpec cryptionkey = null;
		try {
			// The key is derived from the native key string, so these files do not depend on the
			// user key. The output uses the IV-prefixed CBC format.
			cryptionkey = smlModelDefine.deriveAesKey(getLibCryptionkeyTmp());
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileInputStream ins = null;
		OutputStream encStream = null;
		OutputStream os = null;
		try {
			os = new FileOutputStream(dst);
			ins = new FileInputStream(src);
			encStream = smlModelDefine.createEncryptingStream(os, cryptionkey);

			int size;
			byte[] buffer = new byte[1024];
			while ((size = ins.read(buffer, 0, buffer.length)) != -1) {
				encStream.write(buffer, 0, size);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// -1 means a stream error; 0 means the whole source was written.
			return -1;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (encStream != null) {
				try {
					encStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * PIMS 파일을 .ebin 으로 암호화하고 원본을 삭제한다.
	 */
	public static int encryptPimsFile(String path, byte[] key) {
		// An empty path returns 0 without doing anything, the same value as success. 1 means
		// encryption failed.
		int result = 0;
		int encResult = 1;
		NpsLogger.log(1, "makePIMSFileEncryption");
		if (!TextUtils.isEmpty(path)) {
			// Drops the last four characters, assumed to be "." and a three-letter extension:
			// "Message.bin" becomes "Message.ebin". The plain file is deleted only after
			// encryption succeeds.
			String encPath = path.substring(0, path.length() - 4).concat(".ebin");
			try {
				if (encryptFileAes(key, new File(path), new File(encPath)) != 0) {
					NpsLogger.log(1, "makePIMSFileEncryption fail");
				} else {
					NpsLogger.log(1, "makePIMSFileEncryption success");
					deleteFile(path);
					encResult = 0;
				}
				result = encResult;
			} catch (Exception e) {
				e.printStackTrace();
				result = encResult;
			}
		}
		return result;
	}

	/**
	 * 복호화 작업 함수 - INNER 함수
	 */
	 static int decryptMediaFileInner(byte[] key, File encrypted, File decrypted)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		// Decrypts raw AES (no IV header) from `encrypted` into `decrypted`. It returns 0 when the
		// key is null or the copy fails, and 1 after a full copy. Cipher setup errors are thrown
		// to the caller, while stream errors are caught and logged.
		int result = 0;
		SecretKeySpec sKeySpec;
		Cipher dcipher;
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		CipherInputStream cipherInputStream =null;
		
		if(key == null){
			return result;
		}
		
		sKeySpec = new SecretKeySpec(key, 0, key.length, "AES");
		dcipher = Cipher.getInstance("AES");
		dcipher.init(Cipher.DECRYPT_MODE, sKeySpec);

		try {
			inputStream = new FileInputStream(encrypted);
			outputStream = new FileOutputStream(decrypted);
			cipherInputStream = new CipherInputStream(inputStream, dcipher);


			int size;
			byte[] buffer = new byte[1024];
			while ((size = cipherInputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, size);
			}
			result = 1;
		} catch (Exception e) {
			NpsLogger.log(1, "decryptMediaFile Exception ####### "+e.toString());
			e.printStackTrace();
		} finally {

			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (cipherInputStream != null) {
				cipherInputStream.close();
				cipherInputStream = null;
			}
		}
		
		return result;
	}
	 
	public static boolean decryptAllEbinFiles(String path) {
		NpsLogger.log(1, "makePIMSFileDecryption");
		String szPIMSFile = "";
		String szPIMSDecryptFile = "";

		boolean bRet = false;

		File dir = new File(path);
		File[] fileList = dir.listFiles();

		for (int i=0; i<fileList.length; i++) {
			// Any regular file whose path contains ".ebin" is processed, and the name is built by
			// cutting five characters: "Call.ebin" becomes "Call.bin".
			if (fileList[i].isFile() && fileList[i].getPath().contains(".ebin")) {
				
				szPIMSFile = "";
				szPIMSDecryptFile = "";
				
				szPIMSFile += fileList[i].getPath();
				szPIMSDecryptFile = szPIMSFile.substring(0, szPIMSFile.length() - 5) + ".bin";
				boolean bDecrypted = false;
				
				try {
					File inpt = new File(szPIMSFile);
					File ouput = new File(szPIMSDecryptFile);

					// The user key is loaded from the database the first time it is needed and
					// then cached for the remaining files.
					if(getKey() == null){
						   SQLiteDatabase mDBHelper = BackupDatabase.openDatabase(smlNpsService.appContext);
						   byte[] dbKey = BackupDatabase.readUserKey(mDBHelper);
						   if (dbKey != null) {
							   setKey(dbKey);
						   }
						   BackupDatabase.closeDatabase(mDBHelper); 
					   }
					
					if(getKey() != null){
						if(decryptMediaFileInner(getKey(), inpt, ouput) > 0){
							bRet = true;
							bDecrypted = true;
						}
					}
				} catch (InvalidKeyException e) {
					NpsLogger.log(1, "mediaDecryptFile InvalidKeyException "+e.toString());
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					NpsLogger.log(1, "mediaDecryptFile NoSuchAlgorithmException "+e.toString());
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					NpsLogger.log(1, "mediaDecryptFile NoSuchPaddingException "+e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					NpsLogger.log(1, "mediaDecryptFile IOException "+e.toString());
					e.printStackTrace();
				}

				NpsLogger.log(1, "before smlFileDelete");

				// Each encrypted file is deleted only if its own decryption succeeded. The method
				// returns true when at least one file was decrypted.
				if (bDecrypted) {
					deleteFile(szPIMSFile);
				}
			}
			
		}

		return bRet;

	}

	public static String getCryptionKey(){
		String result = null;    	
    	try {
			 // The user key, read as UTF-8, takes precedence over the native string. Any
			 // Throwable, including a missing native method, gives null, which makes
			 // `deriveAesKey` throw later.
			 if(getKey() != null){
				    result = new String(getKey(),"utf-8");
			 }else{
				 NpsLogger.log(1, "User Input Key is null");
				 result = getLibCryptionkey();
			 }
    	 } catch (Throwable e1) {
				e1.printStackTrace();
				result = null;
		 }
		return result;

	}

	public native static String getLibCryptionkey();
	public native static String getNMemoCryptionkey();
	/**
	 * Catches any Throwable from the native call so callers get null instead of an error.
	 */
	public static String getLibCryptionkeyTmp(){
		  String result = null;
			try {
				result = getLibCryptionkey();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			return result;

	   }
	 /**
	  * Same wrapper as `getLibCryptionkeyTmp`, for the memo key used by `encryptFile`.
	  */
	 public static String getNMemoKey(){

			  String result = null;
			   try {
				      result = getNMemoCryptionkey();
						 
			   } catch (Throwable e1) {
						e1.printStackTrace();
			 }
			
			  return result;
	 }
	
	   public static String getProductShip() {
	        return SystemProperties.get("ro.product_ship", "false");
	    }

	    public static boolean isChina() {
	        return "CHINA".equalsIgnoreCase((SystemProperties.get("ro.csc.country_code", "")));
	    }

	    public static boolean isTaiwanOrHongKong() {
	        String szCountry = SystemProperties.get("ro.csc.country_code", "");
	        if ("TAIWAN".equalsIgnoreCase(szCountry) || "HONG KONG".equalsIgnoreCase(szCountry)) {
	            return true;
	        } else {
	            return false;
	        }
	    }

	    public static boolean isKorea() {
	        // Case-insensitive match on `ro.csc.country_code`; a missing property gives "", which
	        // is not KOREA.
	        return "KOREA".equalsIgnoreCase((SystemProperties.get("ro.csc.country_code", ""))) ? true : false;
	    }

	    public static boolean isWifiSupportSecApi(Context context) {
	        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	            int result = -1;

	            Message msg = new Message();
	            msg.what = 61;
	            Bundle _params = new Bundle();
	            _params.putBoolean("CHECK_SUPPORT_FEATURE", true);
	            _params.putInt("OPTION", -1);
	            msg.obj = _params;

	            try {
	                // Calls the method by reflection, so a missing method or any exception,
	                // including unboxing a null result, leaves the result at -1. Any other return
	                // value is taken as support.
	                result  = (Integer) WifiManager.class.getMethod("callSECApi", Message.class).invoke(wifi, msg);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	            if (result != -1) {
	                return true;
	            }
	        return false;
	    }

		    public static boolean isCalendarAttachUnsupported(Context context){
		    	
		    	// Defaults to unsupported. Only an installed calendar whose APK path contains one
		    	// of the two paths in the second list gives false; a missing package or an
		    	// unlisted path stays true.
		    	boolean m_bRtn = true;
		    	PackageInfo nPackageInfo = smlNpsService.getPackageInfoSafe(context, smlModelDefine.getCalendarPackageName());
		    	if (nPackageInfo != null) {
		    		String szPath = nPackageInfo.applicationInfo.sourceDir;
		    		NpsLogger.log(4, "Calendar APK PATH = " + szPath);
		    		
		    		if(szPath.contains("/system/app/SPlanner.apk") || 
							szPath.contains("/system/app/SPlanner_2013.apk") ||
							szPath.contains("/system/app/SPlanner_ESS.apk")){
		    			NpsLogger.log(2, "Calendar AttachFile not Support");
		    			m_bRtn = true;
	    			} else if(szPath.contains("/system/app/SecCalendar.apk") ||
	    					  szPath.contains("/system/app/SPlanner_LEGACY/SPlanner_LEGACY.apk")){
						NpsLogger.log(2, "Calendar AttachFile Support");
			    		m_bRtn = false;
	    			}
		    	}
				
				return m_bRtn;
		    	
		    }
		    
		    public static boolean isScheduledSendEnabled() {
		    	// The feature flag disables scheduled sending, so this returns the opposite of its
		    	// status.
		    	if (CscFeature.getInstance().getEnableStatus("CscFeature_Message_DisableScheduledSending")) {
		    		return false;
			    } else {
			      return true;
			    }
		    }

	    public static boolean isLollipopOrLater() {

	        // The preview codename "L" counts as well as SDK 21 and later.
	        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ||
	        		(Build.VERSION.CODENAME.equals("L"))) {
	        	return true;
	        }
	        return false;

	    }
		
		public synchronized static void releaseWakeLock(Context context) {
			try {
				// The field is nulled only after `release()` returns. If release throws, the
				// exception is logged and the old reference stays.
				if (mWakeLock != null) {
					NpsLogger.log(1, "mWakeLock is release");
					mWakeLock.release();
					mWakeLock = null;
				}
			} catch (Exception e) {
				NpsLogger.log(3, e.toString());
			}

		}
		
		public static boolean isFreeMessageEnabled(Context context) {
			boolean isFreeMessage = false;
			try {
				if (context != null) {
					// Case-insensitive "on" check; a null feature string throws and is caught,
					// giving false.
					isFreeMessage = CscFeature.getInstance().getString("CscFeature_Message_ConfigFreeMessage").equalsIgnoreCase("on");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isFreeMessage;
		}

		public static boolean hasFreeMessages(Context context) {
			boolean isFreeMessages = false;
			if (context != null) {
				isFreeMessages = getFreeMessageCount(context) > 0;
			}

			return isFreeMessages;
		}

		public static int getFreeMessageCount(Context context) {
			Cursor cursor = null;
			int freeMessageCount = 0;
			if (context != null) {
				try {
					// Adds rows with `service_type=0` from the chat and file-transfer URIs. Each
					// query is guarded on its own, so if one fails the other is still counted.
					cursor = context.getContentResolver().query(Uri.parse("content://im/chat/"), null, "service_type=0", null, null);
					if (cursor != null) {
						freeMessageCount += cursor.getCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				NpsLogger.log(4, "getFreeMessageCount 1 : " + freeMessageCount);
				try {
					cursor = context.getContentResolver().query(Uri.parse("content://im/ft/"), null, "service_type=0", null, null);
					if (cursor != null) {
						freeMessageCount += cursor.getCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				NpsLogger.log(4, "getFreeMessageCount 2 : " + freeMessageCount);
			}
			return freeMessageCount;
		}

		public static int getRcsMessageCount(Context context) {
			Cursor cursor = null;
			int RCSMessageCount = 0;
			if (context != null) {
				try {
					// Counts rows with service types 1 to 3 from both URIs and stores the total in
					// `rcsMessageCount` as well as returning it.
					cursor = context.getContentResolver().query(Uri.parse("content://im/chat/"), null, "service_type>=1 AND service_type<=3", null, null);
					if (cursor != null) {
						RCSMessageCount += cursor.getCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				NpsLogger.log(4, "RCSMssageCount 1 : " + RCSMessageCount);
				try {
					cursor = context.getContentResolver().query(Uri.parse("content://im/ft/"), null, "service_type>=1 AND service_type<=3", null, null);
					if (cursor != null) {
						RCSMessageCount += cursor.getCount();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				NpsLogger.log(4, "RCSMssageCount 2 : " + RCSMessageCount);
				smlModelDefine.rcsMessageCount = RCSMessageCount;
			}
			return RCSMessageCount;
		}

		public static long getRcsMessageMaxDate(Context context) {
			Cursor cursor = null;
			long RCSMssageMax = 0;

			if (context == null)
				return RCSMssageMax;
			try {
				cursor = context.getContentResolver().query(Uri.parse("content://im/chat/"), null, "service_type>=1 AND service_type<=3", null, null);

				// Keeps the largest "date" across both URIs. Chat dates 5 and 9 plus file-transfer
				// date 7 give 9; no rows at all give 0.
				if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						if (RCSMssageMax < cursor.getLong(cursor.getColumnIndex("date"))) {
							RCSMssageMax = cursor.getLong(cursor.getColumnIndex("date"));
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			NpsLogger.log(4, "RCSMssageMax 1 : " + RCSMssageMax);
			try {
				cursor = context.getContentResolver().query(Uri.parse("content://im/ft/"), null, "service_type>=1 AND service_type<=3", null, null);

				if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						if (RCSMssageMax < cursor.getLong(cursor.getColumnIndex("date"))) {
							RCSMssageMax = cursor.getLong(cursor.getColumnIndex("date"));
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			NpsLogger.log(4, "RCSMssageMax 2 : " + RCSMssageMax);
			return RCSMssageMax;

		}

		public static long getRcsMessageMinDate(Context context) {
			Cursor cursor = null;
			// Starts at `Long.MAX_VALUE` so the first row always replaces it. Chat dates 5 and 9
			// plus file-transfer date 7 give 5.
			long RCSMssageMin = Long.MAX_VALUE;

			if (context == null)
				return RCSMssageMin;

			try {
				cursor = context.getContentResolver().query(Uri.parse("content://im/chat/"), null, "service_type>=1 AND service_type<=3", null, null);

				if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						if (RCSMssageMin > cursor.getLong(cursor.getColumnIndex("date"))) {
							RCSMssageMin = cursor.getLong(cursor.getColumnIndex("date"));
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			NpsLogger.log(4, "RCSMssageMin 1 : " + RCSMssageMin);
			try {
				cursor = context.getContentResolver().query(Uri.parse("content://im/ft/"), null, "service_type>=1 AND service_type<=3", null, null);

				if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
					do {
						if (RCSMssageMin > cursor.getLong(cursor.getColumnIndex("date"))) {
							RCSMssageMin = cursor.getLong(cursor.getColumnIndex("date"));
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			NpsLogger.log(4, "RCSMssageMin 2 : " + RCSMssageMin);
			// No rows leaves the start value in place, which is reported as 0, the same value the
			// max-date method gives.
			if (RCSMssageMin == Long.MAX_VALUE) {
				RCSMssageMin = 0;
			}
			return RCSMssageMin;
		}
		
		public static boolean isRcsBackupEnabled() {
			boolean result = false;
			// True only when the feature method list contains "rcs_bnr_support", the CSC sales
			// code is one of the eight codes in `isRcsCarrier`, and `hasRcsFeatures` holds.
			String[] modes = getBnrMethods();

			if (modes != null) {
				for (int i = 0; i < modes.length; i++) {
					if("rcs_bnr_support".equals(modes[i])) {
						result = true;

						break;
					}
				}
		    }

			if (
						(
							isRcsCarrier() &&
							hasRcsFeatures() &&
								(result == true)
						)
			   ) {
				result = true;
			} else {
				result = false;			 
			}
			NpsLogger.log(4, "getEnableRCSBackup() : " +result);
			return result;
		}
		
		public static boolean isRcsCarrier() {
			boolean result = false;
			String sales_code = SystemProperties.get("ro.csc.sales_code");
			if("SKC".equals(sales_code) ||
			   "SKT".equals(sales_code) ||
			   "SKO".equals(sales_code)) {
				result = true;
			} else if("LGT".equals(sales_code) ||
					  "LUC".equals(sales_code) ||
					  "LUO".equals(sales_code)) {
				result = true;
			} else if("TMB".equals(sales_code) ||
					  "TMK".equals(sales_code)) {
				result = true;
			}
			
			return result;
		}
		
		public static boolean hasRcsFeatures() {
			boolean result = false;
			boolean isCpmFeature = false;
			String feature = CscFeature.getInstance().getString("CscFeature_IMS_ConfigRcsFeatures");
			isCpmFeature = CscFeature.getInstance().getEnableStatus("CscFeature_Message_EnableCpm");
			
			// Either a non-empty RCS feature string or the CPM flag is enough.
			if (!TextUtils.isEmpty(feature) || isCpmFeature) {
				result = true;
			}			
			
			return result;
		}
		
		/**
		 * 현재 단말의 speeddial 가능 갯수를 가져옴
		 */
		public static int getSpeedDialLimit() {
			int speeddialLimit = 999;
			boolean isSpeedDial1000 = false;
			boolean isSpeedDial100 = false;

			isSpeedDial1000 = CscFeature.getInstance().getEnableStatus("CscFeature_Contact_EnableCallerIdSearch4Korea");
			isSpeedDial100 = CscFeature.getInstance().getEnableStatus("CscFeature_Contact_ExtendSpeedDialTo100");


			// The 1000 flag wins when both are set; with neither, the limit stays 999.
			if (isSpeedDial1000)
				speeddialLimit = 1000;
			else if (isSpeedDial100)
				speeddialLimit = 100;
			else
				speeddialLimit = 999;

			return speeddialLimit;
		}
		
		/**
		 * Maps a backup subtype to one or more broadcast actions and looks for a receiver.
		 * Subtypes 9, 10, 13 to 26, 30 and 31 return true without any lookup, and every unlisted
		 * value returns false. Subtypes 12 and 32 try two actions in turn.
		 */
		public static boolean hasIntentReceiver(Context context, int nSubType)
		{    
			if (context == null)
				return false;
			
			List<ResolveInfo> receiverList ;
			
			Intent intent;
			String szAction = "";
			ArrayList<String> szActionList  = new ArrayList<String>();
			
			switch(nSubType){
				case 0:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_CALLLOG");
					break;
				case 1:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_ALARM");
					break;
				case 2:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_WALLPAPER");
					break;
				case 3:
					szActionList.add("com.sec.android.intent.action.REQUEST_RESTORE_BROWSER");
					break;
				case 4:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_SHEALTH");
					break;
				case 5:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_STORYALBUM");
					break;
				case 6:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_LOCATIONSERVICEVZW");
					break;
				case 7:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_WIFIWPACONF");
					break;
				case 8:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_RINGTONE");
					break;
				case 9:
					return true;
				case 10:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 30:
				case 31:
					return true;
				case 11:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_HOMESCREEN");
					break;
				case 12:
					szActionList.add("com.sec.android.app.fm.BROADCAST_DETECT");
					szActionList.add("com.samsung.android.intent.action.REQUEST_BACKUP_RADIO");
					break;
				case 27:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_LIFETIMES");
					break;
				case 28:
					szActionList.add("com.sec.android.intent.action.REQUEST_BACKUP_MEMO");
					break;
				case 29:
					szActionList.add("com.samsung.android.intent.action.REQUEST_BACKUP_SHEALTH2");
					break;
				case 32:
					szActionList.add("com.samsung.android.intent.action.REQUEST_BACKUP_MESSAGE_DB");
					szActionList.add("com.samsung.android.intent.action.REQUEST_BACKUP_MESSAGE");
					break;
				case 33:
					szActionList.add("com.samsung.android.intent.action.REQUEST_BACKUP_SAMSUNGNOTE");
					break;
				default:
					return false;
			}

			final PackageManager packageManager = context.getPackageManager();
			Iterator<String> it = szActionList.iterator();
			
			while(it.hasNext()){
				szAction = it.next();
				
				intent = new Intent(szAction);
				receiverList = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES);				

				if(receiverList.size() > 0)
				{
					ListIterator<ResolveInfo> li = null;
					li = receiverList.listIterator();
					String strPackageName = "";
					ResolveInfo info = null;
					while (li.hasNext()) {
						info = li.next();
						strPackageName = info.activityInfo.applicationInfo.packageName;
						// One developer-tools package is ignored as a receiver.
						if("com.devtools.android.app.kieschecker".equals(strPackageName)) {
							continue;
						}
						// For subtypes 1, 4, 5, 28 and 29 the first other receiver is accepted
						// without a permission check. Every other subtype requires the receiver to
						// hold the app's custom permission.
						if (nSubType == 29 
								|| nSubType == 28 
								|| nSubType == 1 
								|| nSubType == 4
								|| nSubType == 5){
							if(!strPackageName.equals(getDefaultPackageName(nSubType))){
								NpsLogger.log(1, "smlHasIntentReceiver : change package name from " + getDefaultPackageName(nSubType)
										+ " to " + strPackageName);
								// Side effect: the accepted receiver replaces the default package
								// in the shared app table, and later `getDefaultPackageName` and
								// `getSignatureHash` calls see it.
								setDefaultPackageName(nSubType, strPackageName);
							}else{
								NpsLogger.log(1, "smlHasIntentReceiver : same as default packagename : " + getDefaultPackageName(nSubType));
							}
							return true;
						}
						else if (packageManager.checkPermission("com.evrevo.permission.COM_EVREVO", strPackageName) == PackageManager.PERMISSION_GRANTED) {
							if(!strPackageName.equals(getDefaultPackageName(nSubType))){
								NpsLogger.log(1, "smlHasIntentReceiver : change package name from " + getDefaultPackageName(nSubType)
										+ " to " + strPackageName);
								setDefaultPackageName(nSubType, strPackageName);
							}else{
								NpsLogger.log(1, "smlHasIntentReceiver : same as default packagename : " + getDefaultPackageName(nSubType));
							}
							return true;
						} else {
							NpsLogger.log(1, "smlHasIntentReceiver : " + getDefaultPackageName(nSubType) + " has no permission");
						}
					}
				}
				else
				{
					NpsLogger.log(4, "smlHasIntentReceiver for " +  szAction + " result is false, size is "+receiverList.size());
				}
			}

			return false;
		}
	
		public static boolean checkNMemoPermission(Context context, final String PERMISSION) {
			boolean result = false;
			int pernmession = PackageManager.PERMISSION_DENIED;
			if (context == null)
				return false;
			final PackageManager packageManager = context.getPackageManager();
			final Intent intent = new Intent("com.sec.android.intent.action.REQUEST_BACKUP_MEMO");
			List<ResolveInfo> receiverList = packageManager.queryBroadcastReceivers(intent,
					PackageManager.GET_SIGNATURES);
			if(receiverList.size() > 0)
			{

				// Only the first receiver found is checked. A memo action with no receiver gives
				// false.
				pernmession = packageManager.checkPermission(PERMISSION,receiverList.get(0).activityInfo.applicationInfo.packageName);
				NpsLogger.log(4, "smlNMemoCheckPermission for " + "com.sec.android.intent.action.REQUEST_BACKUP_MEMO" +
						" result is true, size is "+receiverList.size() + "permission is  " + pernmession);
				result = (pernmession == PackageManager.PERMISSION_GRANTED) ? true : false;
			}
			else
			{
				NpsLogger.log(4, "smlNMemoCheckPermission for " + "com.sec.android.intent.action.REQUEST_BACKUP_MEMO" +
						" result is false, size is "+receiverList.size());
				result = false;
			}
			return result;
		}
	
		public static String getSignatureHash(int nSubType) {
			NpsLogger.log(1,"smlMatchSignature");
			String result = "";					
			PackageManager packageManager  = null;
			
			String szBuildTag = getBuildTags();
			if(smlNpsService.appContext == null){
				NpsLogger.log(1, "smlNpsService.m_context is null");
				return result;
			}
			else{
				packageManager = smlNpsService.appContext.getPackageManager();
			}
			
			String packageName = null;

			// Only subtypes 33 and 29 are handled; any other subtype returns "". On builds not
			// tagged "release-keys", the fixed constants are returned instead of reading the
			// installed package.
			if(nSubType == 33){		
				if ("release-keys".equals(szBuildTag)) {
					packageName = appTable[33][1];
				}
				else{
					NpsLogger.log(1, "ro.build.tags not equal release-keys");
					return CERTHASHB;
				}
			}
			else if(nSubType == 29){	
				if ("release-keys".equals(szBuildTag)) {
					packageName = appTable[29][1];
				}
				else{
					NpsLogger.log(1, "ro.build.tags not equal release-keys");
					return CERTHASHA;
				}				
			}
			else{
				NpsLogger.log(1, "item not exist");
				return result;
			}		

			try {          	
	    		if(TextUtils.isEmpty(packageName)){
	    			NpsLogger.log(1, "packageName is null");
	    			return result;
	    		}
				PackageInfo pi = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				
				if(pi == null){
					NpsLogger.log(1, "PackageInfo is null");
					return result;
				}
					
				Signature[] sigs = pi.signatures;				
				int len = sigs.length;

				 for (int i = 0; i < len; i++){
					 Signature sig = sigs[i];
					 final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
					 sha1.update(sig.toByteArray());
					 byte[] hash = sha1.digest();
				
					for (int j = 0; j < hash.length; j++) {
						if (j != 0)
							result = result.concat(":");
						// Each SHA-1 byte becomes two hex digits joined by colons: bytes {0x0A,
						// 0xFF} give "0a:ff", uppercased at the end to "0A:FF". A package with
						// several signatures gets the digests appended with no separator between
						// them.
						String tmp = Integer.toHexString(hash[j] & 0xff);
						if (tmp.length() == 1)
							result = result.concat("0");
						result = result.concat(tmp);
					}
				}
			 } catch (PackageManager.NameNotFoundException nnfe) {
			     nnfe.printStackTrace();
			 } catch (NoSuchAlgorithmException nsae){
			     nsae.printStackTrace();
			 } catch (Exception e){
			     e.printStackTrace();
			 }	
			
			 result = result.toUpperCase();
			
			 return result;  
		}
	
		public static String getSHealthLockState(Context context) {
			String ss = "";
			Cursor c = null;
			try {
				if (context == null) {
					NpsLogger.log(1, "context is null");
				} else {
					c = context.getContentResolver().query(
							Uri.parse("content://com.sec.android.app.shealth.smartswitch"), null, null, null,
							null);
					if (c != null && c.moveToFirst()) {
						// Reads the first column of the first row of the provider: 1 means
						// "Locked", anything else "UnLocked". No row, no provider or a null
						// context gives "".
						if (c.getInt(0) == 1) {
							NpsLogger.log(1, "SHealth2 Locked");
							ss = "Locked";
						} else {
							NpsLogger.log(1, "SHealth2 UnLocked");
							ss = "UnLocked";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			return ss;
		}
		
		public static boolean isTopActivityInList()
		{
			Context context = smlNpsService.appContext;
			if(context == null){
				NpsLogger.log(1, "context is null");
				return false;
			}
			else{
				ActivityManager.RunningTaskInfo info ;
				ActivityManager.RunningTaskInfo topmostTask ;
				try{
					ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);				
					if(activityManager == null){
						NpsLogger.log(2, "ActivityManager is null");
						return false;
					}
					
					// Only the single top task is requested. An empty list throws from `get(0)`,
					// which is caught, giving false.
					List<ActivityManager.RunningTaskInfo> l = activityManager.getRunningTasks(1);
					if(l == null){
						NpsLogger.log(2, "RunningTaskInfo is null");
						return false;
					}
					
					info =l.get(0);
					topmostTask =  info;
					ComponentName componentInfo = topmostTask.topActivity;
					if(componentInfo == null){
						NpsLogger.log(2, "ComponentName is null");
						return false; 
					}
					
					// The top package is stored in `szTopactivityname` before the comparison, so
					// it is kept even when no match is found.
					szTopactivityname = componentInfo.getPackageName();
					NpsLogger.log(1, "szTopactivityname : " + szTopactivityname);
					
					if(BackupState.packageNames != null){
				        for(int i = 0 ; i < BackupState.packageNames.size() ; i++) {
				        	if (!TextUtils.isEmpty(szTopactivityname)) {
			        			if(szTopactivityname.equals(BackupState.packageNames.get(i))) {
				        		    return true;
			        			}
				        	}
				        }
					}				 					
				} catch (Exception e){
					 e.printStackTrace();
				}
			}
			return false;
		}

	  	public static void sendSsrmTransferBroadcast(boolean status){
	        NpsLogger.log(1, "sendSSRMTransferBroacast");
	        Intent intent = new Intent("com.samsung.android.intent.SMARTSWITCH_SMSRECOVERY");
	        intent.putExtra("smartswitch_smsrecovery", status);
	        // Throws if the app context is unset. Only receivers holding the given permission get
	        // the intent.
	        smlNpsService.appContext.sendBroadcast(intent, "com.samsung.android.permission.SSRM_NOTIFICATION_PERMISSION");
	}
		
	public static boolean hasNewMessage(Context context){
			int result = 0;
			ApplicationInfo ai = null;
			boolean data= false;
			
			NpsLogger.log(1, "smlHasNewMessage");

			if (context == null) {
				NpsLogger.log(1, "context is null");
			} else {
				try {
				    ai = context.getPackageManager().getApplicationInfo("com.android.providers.telephony", PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(ai != null) {
				    Bundle bundle = ai.metaData;
				    if(bundle != null) {
				    	// Requires both the telephony provider's metadata flag and "db_replace" in
				    	// the feature method list; either one missing gives false.
				    	data = bundle.getBoolean("evrevo_bnr_byreplacingdb",false);
				    	NpsLogger.log(1, "szValue: " + data);
				        if(data){				        	
				        	String[] modes = getBnrMethods();
				        	
				            if(modes != null){
				            	for (int i = 0; i < modes.length; i ++){
				            		NpsLogger.log(1, "Not null modes: " + modes[i]);
				        			if("db_replace".equals(modes[i])){
				        				result = 1;
				        			}
				        		}
				            }
				        }
				    }
				}
			}
			
			if(result == 0){
				return false;
			}
			
			return true;
		}
		
	public static String getCalendarPackageName(){
			// The floating feature value wins; the stock package name is the fallback.
			return FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_CALENDAR_CONFIG_PACKAGE_NAME", "com.android.calendar");				
		}
		
		public static String getMessagePackageName(){
			return FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", "com.android.mms");				
		}
		
		public static String getDefaultPackageName(int type){
			// Returns column 1 of the table row for `type`, or "" when `type` is outside the
			// table.
			int max = BackupAppTable.appTable.length;
			
			if(type >= 0 && type < max){
				return BackupAppTable.appTable[type][1];
			}
			
			return "";
		}
	
		public static void setDefaultPackageName(int type, String packageName){
			int max = BackupAppTable.appTable.length;
			
			if(type >= 0 && type < max){
				// Changes the shared table for the rest of the process. Out-of-range types are
				// ignored.
				BackupAppTable.appTable[type][1] = packageName;
			}
		}

		public static String[] getBnrMethods(){
			String value = FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_BNR_METHOD", "");	
			if (TextUtils.isEmpty(value))
				return null;
			// Splits on commas without trimming, so "a, b" yields " b", which the exact `equals`
			// checks elsewhere will not match. An empty or missing feature gives null, which
			// callers check for.
			return value.split(",");
		}
		
		public static boolean hasJsonMessage(Context context){
			
			int result = 0;
			ApplicationInfo ai = null;
			boolean data= false;
			
			NpsLogger.log(1, "smlHasJsonMessage");

			if (context == null) {
				NpsLogger.log(1, "context is null");
			} else {
				try {
				    ai = context.getPackageManager().getApplicationInfo("com.android.providers.telephony", PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(ai != null) {
				    Bundle bundle = ai.metaData;
				    if(bundle != null) {
				    	// Same test as `hasNewMessage`, but with the parsing-file metadata flag
				    	// and the "file_transfer" method.
				    	data = bundle.getBoolean("evrevo_bnr_byparsingfile",false);
				    	NpsLogger.log(1, "szValue: " + data);
				        if(data){				        	
				        	String[] modes = getBnrMethods();
				        	
				            if(modes != null){
				            	for (int i = 0; i < modes.length; i ++){
				            		NpsLogger.log(1, "Not null modes: " + modes[i]);
				        			if("file_transfer".equals(modes[i])){
				        				result = 1;
				        			}
				        		}
				            }
				        }
				    }
				}
			}
			
			if(result == 0){
				return false;
			}
			
			return true;
		}

		public static String getMmsDatabaseVersion() {
			Cursor c = null;
			String szDatabaseVersion = "";

			try {
				if (smlNpsService.appContext != null) {
					c = smlNpsService.appContext.getContentResolver().query(
							Uri.parse("content://mms-sms/database_version"), null, null, null, null);
					// The version is the first column of the first row, as a decimal string; no
					// app context, no provider or no rows gives "".
					if (c != null && c.getCount() > 0 && c.moveToFirst()) {
						szDatabaseVersion = String.valueOf(c.getInt(0));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}

			return szDatabaseVersion;
		}
	}
