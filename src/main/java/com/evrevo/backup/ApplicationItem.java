/*
 * Reports launcher apps that pass a filter: each gets a JSON record with label, version, sizes,
 * icon path, boot-receiver and recent-use details, plus a count and a list of packages from a
 * vendor provider. toJson drives the work: addInfo hands off to collectAppInfo, which builds the
 * records and writes icons to external storage; loadOmcPackages fills omcTitles once; countApps
 * recomputes the count. countApps and collectAppInfo share one filter: launcher activities that
 * are not system or excluded, one entry per package. Both rebuild excludedPackages from fixed
 * names plus APKs found under a preload directory. Code and data sizes come from a blocking size
 * query answered through PackageStatsObserver.
 */
package com.evrevo.backup;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.evrevo.NpsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ApplicationItem extends StatCollector {
	/**
	 * Passed to StatItem by toJson; the constructor sets it to 0.
	 */
	long lastUpdate;
	List packageList;
	/**
	 * Package names dropped from counts and records; addExcludedPackages clears and rebuilds it on
	 * every call, so it reflects the preload directory as of the latest scan.
	 */
	ArrayList excludedPackages;
	final CategoryCollector collector;
	/**
	 * Null until loadOmcPackages runs on a device that has the configuration file; once set it is
	 * never reloaded, even when the provider query returned nothing.
	 */
	private List omcTitles;

	ApplicationItem(CategoryCollector collector) {
		super(collector);
		this.lastUpdate = 0;
		this.packageList = null;
		this.excludedPackages = new ArrayList();
		this.omcTitles = null;
		this.collector = collector;
	}

	@Override
	protected String getName() {
		return "Application";
	}

	/**
	 * addInfo runs first, so icons are written before the count is taken. getCount and hasData
	 * each call countApps again, repeating the launcher query and preload scan.
	 */
	@Override
	protected JSONObject toJson() {
		JSONObject result;
		JSONArray apps = new JSONArray();
		this.addInfo(apps);
		this.loadOmcPackages();
		JSONObject json = new StatItem(this.getName(), this.hasData(), this.getCount(), this.lastUpdate).toJson();
		JSONArray omcList = this.collector.toJsonArray(this.omcTitles);
		// When StatItem produces no object, the result is null and the app records and OMC list
		// built above are discarded.
		if (json != null) {
			json = FileUtils.putArray(json, "Application", apps);
			result = FileUtils.putArray(json, "OMCList", omcList);
		} else {
			result = json;
		}

		return result;
	}

	@Override
	protected int getCount() {
		return this.countApps();
	}

	@Override
	protected boolean hasData() {
		return this.countApps() > 0 ? true : false;
	}

	/**
	 * Reads the "package" column of every provider row into omcTitles in cursor order, keeping
	 * duplicates; a null or empty cursor leaves omcTitles as an empty list.
	 */
	private void loadOmcPackages() {
		if ((this.omcTitles == null) && (this.isOmcModel())) {
			this.omcTitles = new ArrayList();
			Uri uri = Uri.parse("content://com.samsung.android.omcprovider/available_title_icon");
			Cursor cursor = this.collector.context.getContentResolver().query(uri, null, null, null, null);
			if ((cursor == null) || (cursor.getCount() <= 0)) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}

			if (cursor.moveToFirst()) {
				do {
					String pkg = cursor.getString(cursor.getColumnIndex("package"));
					this.omcTitles.add(pkg);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	/**
	 * Detection rests only on whether the configuration file under /system/omc exists; the result
	 * is logged at level 1 on each call.
	 */
	private boolean isOmcModel() {
		boolean flag;
		if (new File("/system/omc/SW_Configuration.xml").exists()) {
			flag = true;
		} else {
			flag = false;
		}

		NpsLogger.log(1, "isOMCModel - " + flag);

		return flag;
	}

	/**
	 * Counts distinct package names among launcher activities that pass isSystemOrExcluded and
	 * isHidden, so an app with two launcher activities counts once. Example: activities from
	 * packages a, a and b, with b excluded, give 1.
	 */
	public int countApps() {
		int count = 0;

		NpsLogger.log(1, "get_appcount count" + count);

		PackageManager packageManager = this.collector.context.getPackageManager();

		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
		Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packageManager));

		// The exclusion list and its recursive preload scan are rebuilt before filtering, so every
		// countApps call repeats that file walk.
		addExcludedPackages(packageManager);

		HashSet seenPkgs = new HashSet();
		// An exception while filtering ends the loop, and the count reached so far is returned.
		try {
			for (ResolveInfo info: infoList) {
				if ((isSystemOrExcluded(info, packageManager)) || (isHidden(info, packageManager)))
					continue;
				if (!seenPkgs.add(info.activityInfo.packageName))
					continue;
				count++;
				NpsLogger.log(1, "get_appcount count" + count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return count;
	}

	/**
	 * Fills result through collectAppInfo when a package manager is available, and returns 1
	 * however many records were added.
	 */
	public int addInfo(JSONArray result) {
		new File("/data/app/");
		new File("/storage/emulated/0/_SamsungBnR_/Abackup/");
		PackageManager packageManager = this.collector.context.getPackageManager();

		String packageName = new String();
		if (packageManager != null) {
			long total = collectAppInfo(result, packageManager);
			if (total != 0L) {
				try {
					packageName = new String();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

		return 1;
	}

	/**
	 * Returns the summed apk bytes of reported apps. A NameNotFoundException or
	 * NullPointerException skips only that app and keeps the others. A failed JSON put
	 * drops only that app.
	 */
	private long collectAppInfo(JSONArray infoArray, PackageManager packageManager) {
		long total = 0L;

		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");

		List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
		Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(packageManager));

		// Boot receivers and usage times are fetched once before the loop, then looked up per
		// package.
		ArrayList bootPkgs = getBootReceiverPackages(packageManager);
		Map lastTimes = getLastUsedTimes();
		HashSet seenPkgs = new HashSet();
		for (ResolveInfo ri : infoList) {
			try {
				JSONObject info = new JSONObject();

				Long appSize = Long.valueOf(0L);
				Long cacheSize = Long.valueOf(0L);
				Long dataSize = Long.valueOf(0L);
				Long obbSize = Long.valueOf(0L);
				Long apkSize;

				String apkFilePath = null;
				String dataFilePath = null;
				String iconFilePath = null;
				String obbDirPath = null;

				Long lastTime = Long.valueOf(-1L);

				boolean backupConfirm = false;
				boolean hasReceiver = false;

				// Runs inside the loop, so the exclusion list and the preload scan are rebuilt for
				// every launcher activity.
				addExcludedPackages(packageManager);
				if ((isSystemOrExcluded(ri, packageManager)) || (isHidden(ri, packageManager)))
					continue;
				// A package is recorded once, at its first activity in display-name order, so an
				// app with several launcher activities takes its label from the name that sorts
				// first.
				if (!seenPkgs.add(ri.activityInfo.packageName))
					continue;
				PackageInfo packageInfo = packageManager.getPackageInfo(ri.activityInfo.packageName, 0);

				// A null label leaves Name out of the record, because JSONObject.put with a null
				// value removes the key.
				String appName = ri.loadLabel(packageManager) != null ? ri.loadLabel(packageManager).toString() : null;
				String str2 = packageInfo.versionName;
				int versionCode = packageInfo.versionCode;

				String packageName = ri.activityInfo.packageName;

				String srcDir = ri.activityInfo.applicationInfo.publicSourceDir;

				// These are bare names built from the package, not paths on the device:
				// com.example.app gives com.example.app.apk and com.example.app.data.
				apkFilePath = packageName + ".apk";

				// File.length() returns 0 for a missing or unreadable file, so such an app adds 0
				// to total.
				apkSize = Long.valueOf(new File(srcDir).length());

				dataFilePath = packageName + ".data";

				// Sums every file under external storage /Android/obb/<package>; a missing folder
				// gives 0, and obbDirPath keeps the relative form.
				Long obb = Long.valueOf(getObbSize(packageName));
				if (obb.longValue() > 0L) {
					obbDirPath = "/Android/obb/" + packageName;
					obbSize = obb;
				}

				// Code size and data size each start a separate blocking size query for the same
				// package.
				Long code = Long.valueOf(getCodeSize(packageName));

				Long data = Long.valueOf(getDataSize(packageName));

				// iconFilePath is set only when the PNG was written, as a path relative to the
				// ABR/info folder that saveIcon writes under.
				if (saveIcon(packageName, packageManager)) {
					iconFilePath = "/Abackup/" + packageName + ".icon";
				}

				// hasBootAction is true when any BOOT_COMPLETED receiver belongs to this package.
				if (!bootPkgs.isEmpty()) {
					hasReceiver = bootPkgs.contains(packageName);
				}

				// lastTimeUsed stays -1 for apps with no usage in the last 7 days, or when usage
				// stats are unavailable.
				if ((!lastTimes.isEmpty()) && (lastTimes.containsKey(packageName))) {
					lastTime = (Long) lastTimes.get(packageName);
				}
				// allowBackup is true only when the package info exists and has flag bit 0x8000
				// set.
				backupConfirm = isInstalledPackage(packageName, packageManager);

				// total grows before the JSON puts, so an app whose record fails to serialize
				// still counts toward the returned sum.
				total += apkSize.longValue();
				try {
					info.put("Name", appName);
					info.put("pkgName", packageName);
					info.put("VersionName", str2);
					info.put("VersionCode", versionCode);
					if (iconFilePath != null)
						info.put("iconFilePath", iconFilePath);
					info.put("apkSize", apkSize);
					info.put("apkFilePath", apkFilePath);
					info.put("dataSize", data);
					info.put("dataFilePath", dataFilePath);
					info.put("codeSize", code);
					// OBB keys appear only for apps with a non-empty OBB folder.
					if (obbSize.longValue() > 0L) {
						info.put("obbSize", obbSize);
						info.put("obbDirPath", obbDirPath);
					}
					info.put("allowBackup", backupConfirm);
					info.put("hasBootAction", hasReceiver);
					info.put("lastTimeUsed", lastTime);

					if (info != null)
						infoArray.put(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			} catch (PackageManager.NameNotFoundException ex) {
				ex.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Writes the app icon as a full-quality PNG named <package>.icon under a fixed external
	 * storage folder and returns whether the write succeeded. A drawable that is not a
	 * BitmapDrawable is drawn onto a new ARGB_8888 bitmap of its intrinsic size, with each side at
	 * least 1, because drawables such as ColorDrawable report -1.
	 */
	private boolean saveIcon(String pkgName, PackageManager pm) {
		File path = new File("/storage/emulated/0/_SamsungBnR_/ABR/info/Abackup/");
		Drawable icon = null;
		try {
			icon = pm.getApplicationIcon(pkgName);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
			return false;
		}
		Bitmap bm;
		if (icon instanceof BitmapDrawable) {
			bm = ((BitmapDrawable) icon).getBitmap();
		} else {
			bm = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}
		String folder = path.getPath();
		// mkdir creates only the last folder level; if a parent is missing, opening the stream
		// throws and the method returns false.
		if (!path.exists()) {
			path.mkdir();
			path.setWritable(true);
		}
		File iF = new File(folder + "/" + pkgName + ".icon");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(iF);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
		String iconPath = iF.getPath();
		return true;
	}

	/**
	 * Maps package to last use within 7 days: 604800000 ms = 7 × 24 × 3600 × 1000. Interval 3 is
	 * INTERVAL_YEARLY. When several buckets name one package, the latest time is kept.
	 */
	public Map getLastUsedTimes() {
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) this.collector.context.getSystemService("usagestats");

		long currentTime = System.currentTimeMillis();
		long startTime = currentTime - 604800000L;

		Map packageNameLastTime = new HashMap();
		// With no usage service every app keeps lastTimeUsed -1.
		if (mUsageStatsManager == null)
			return packageNameLastTime;

		List stats = mUsageStatsManager.queryUsageStats(3, startTime, currentTime);
		if (!stats.isEmpty()) {
			for (Iterator localIterator = stats.iterator(); localIterator.hasNext(); ) {
				UsageStats usage = (UsageStats) localIterator.next();
				String packageName = usage.getPackageName();
				long lastTimeUsed = usage.getLastTimeUsed();
				// Entries without a package name or with a time of 0 never enter the map.
				if ((packageName == null) || (lastTimeUsed == 0L))
					continue;
				Long prev = (Long) packageNameLastTime.get(packageName);
				if ((prev == null) || (prev.longValue() < lastTimeUsed))
					packageNameLastTime.put(packageName, Long.valueOf(lastTimeUsed));
			}
		}

		return packageNameLastTime;
	}

	/**
	 * Excludes an app when its flags contain bit 0x1 or 0x80, when its package is in
	 * excludedPackages, or when one specific companion-app package installed it. The installer
	 * lookup runs only after the earlier checks pass.
	 */
	private boolean isSystemOrExcluded(ResolveInfo info, PackageManager pm) {
		int flags = info.activityInfo.applicationInfo.flags;
		boolean s = false;
		if (((flags & 0x1) != 0) ||
				((flags & 0x80) != 0) || (
				(!this.excludedPackages.isEmpty()) && (this.excludedPackages.contains(info.activityInfo.packageName)))) {
			s = true;
		}
		if (!s) {
			String installer = pm.getInstallerPackageName(info.activityInfo.packageName);
			if ((installer != null) && (installer.equals("com.samsung.android.app.watchmanager"))) {
				s = true;
			}
		}
		return s;
	}

	private boolean isHidden(ResolveInfo ri, PackageManager pm) {
		ApplicationInfo info = ri.activityInfo.applicationInfo;
		return false;
	}

	/**
	 * Clearing first keeps repeated calls from growing the list; afterward it holds six fixed
	 * names plus one entry per parsed APK under the preload directory and its subfolders.
	 */
	private void addExcludedPackages(PackageManager pm) {
		this.excludedPackages.clear();
		this.excludedPackages.add("com.sec.android.app.kidsapps");
		this.excludedPackages.add("com.sec.android.app.kidshome");
		this.excludedPackages.add("com.sec.kidsplat");
		this.excludedPackages.add("com.skt.prod.phonebook");
		this.excludedPackages.add("com.sec.knox");
		this.excludedPackages.add("com.sec.android.automotive.drivelink");
		scanPreloadApks("/system/preloadFactoryResetOnly/", pm);
	}

	/**
	 * Returns false when the package can't be found; otherwise it tests flag bit 0x8000, since
	 * 32768 equals 0x8000.
	 */
	private boolean isInstalledPackage(String pkgName, PackageManager packageManager) {
		PackageInfo pInfo = null;
		try {
			pInfo = packageManager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		boolean isSystemPkg = false;
		if ((pInfo != null) &&
				((pInfo.applicationInfo.flags & 0x8000) == 32768)) {
			isSystemPkg = true;
		}
		return isSystemPkg;
	}

	public long getObbSize(String apkName) {
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();
		String filePath = sdCardPath + "/Android/obb/" + apkName;
		File file = new File(filePath);
		return getDirSize(file);
	}

	/**
	 * Recursively sums file lengths; a missing path, a plain file or an unreadable directory gives
	 * 0 because listFiles returns null. Example: a folder with a 10-byte file and a subfolder
	 * holding a 5-byte file gives 15.
	 */
	public long getDirSize(File file) {
		long size = 0L;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					size += f.length();
				} else {
					size += getDirSize(f);
				}
			}
		}
		return size;
	}

	/**
	 * Adds one entry per BOOT_COMPLETED receiver, so a package with two receivers appears twice;
	 * collectAppInfo only tests membership.
	 */
	public ArrayList getBootReceiverPackages(PackageManager packageManager) {
		List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(new Intent("android.intent.action.BOOT_COMPLETED"), 0);

		ArrayList packages = new ArrayList();
		for (ResolveInfo info : resolveInfoList) {
			packages.add(info.activityInfo.applicationInfo.packageName);
		}
		return packages;
	}

	/**
	 * Adds internal and external code size from the size query; a null name, a failed query or any
	 * exception gives 0.
	 */
	public long getCodeSize(String pkgName) {
		long codeSize = 0L;
		if (pkgName != null) {
			try {
				PackageStats ps = queryPackageStats(pkgName);
				if (ps != null) {
					codeSize = ps.codeSize + ps.externalCodeSize;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return codeSize;
	}

	/**
	 * Uses dataSize alone, without cache or external data; a null name, a failed query or any
	 * exception gives 0.
	 */
	public long getDataSize(String packageName) {
		long dataSize = 0L;
		if (packageName != null) {
			try {
				PackageStats ps = queryPackageStats(packageName);
				if (ps != null) dataSize = ps.dataSize;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return dataSize;
	}

	/**
	 * Walks the tree depth-first and adds the package name of each .apk file. A missing directory
	 * adds nothing.
	 */
	private void scanPreloadApks(String path, PackageManager pm) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			File[] fileList = dir.listFiles();
			if (fileList != null) {
				for (File rf : fileList) {
					try {
						if (rf.isFile()) {
							String filename = rf.getPath();
							if (filename.endsWith(".apk")) {
								String pkgName = getPackageNameFromApk(pm, rf.getPath());
								if (pkgName != null) {
									this.excludedPackages.add(pkgName);
								}
							}
						} else if (rf.isDirectory()) {
							String newPath = rf.getPath();
							scanPreloadApks(newPath, pm);
						}
					} catch (Exception ex) {
						// An exception on one entry returns from the current directory level, so
						// the rest of that level is skipped.
						ex.printStackTrace();
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null path. When the archive can't be parsed, getPackageArchiveInfo
	 * returns null, the NullPointerException is caught, and the empty string is returned, which
	 * scanPreloadApks adds to the exclusion list.
	 */
	public String getPackageNameFromApk(PackageManager pm, String archivePath) {
		String pName = "";
		if (archivePath == null) {
			pName = null;
		} else {
			try {
				PackageInfo pi = pm.getPackageArchiveInfo(archivePath, 1);
				pName = pi.packageName;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return pName;
	}

	/**
	 * Returns null when the name is null, the reflective lookup or call throws, or the observer
	 * reports failure.
	 */
	private PackageStats queryPackageStats(String packageName) {
		PackageStats ret = null;
		PackageManager pm = this.collector.context.getPackageManager();
		if (packageName != null) {
			PackageStatsObserver observer = new PackageStatsObserver(this);
			try {
				// getPackageSizeInfo is looked up by reflection and called for the current user,
				// with the observer as its callback; the result arrives on another thread.
				PackageManager.class.getMethod("getPackageSizeInfo", String.class, int.class, android.content.pm.IPackageStatsObserver.class).invoke(pm, packageName, ActivityManager.getCurrentUser(), observer);
				// Blocks until the observer reports the size result.
				synchronized (observer) {
					// done is rechecked after each wake-up, so a spurious wake-up or an interrupt
					// goes back to waiting; if the callback never comes, this thread keeps
					// waiting.
					while (!observer.done) {
						try {
							observer.wait();
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
					if (observer.succeeded) {
						ret = observer.stats;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
