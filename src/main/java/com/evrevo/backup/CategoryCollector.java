/*
 * Builds a JSON document of statistics for backup categories: it maps category keys to
 * StatCollector instances, then serializes only the categories it was asked for. The constructor
 * registers each collector with this object as its shared owner, and collectors reach the Android
 * context through its context field. buildJson walks the requested keys in list order, skips keys
 * with no collector and collectors that return null, and wraps the results under "Category".
 * upload builds that JSON and writes it to a file through FileUtils.
 */
package com.evrevo.backup;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryCollector {
    static final String TAG = "[MSDG]" + CategoryCollector.class.getSimpleName();

    /**
     * Keyed by the exact category string callers put in categories; lookups are case-sensitive, so
     * a misspelled key is skipped without error in buildJson.
     */
    private Map providers;
    /**
     * Requested keys in output order; the constructor stores the caller's list itself rather than
     * a copy, so later changes to that list affect buildJson.
     */
    private List categories;
    Context context;

    public CategoryCollector(Context context, List categories) {
        this.providers = new HashMap();
        this.context = null;
        this.categories = new ArrayList();
        
        this.context = context;
        // Stores the external SD card path in a static field of MediaItem, shared by all instances
        // and recomputed by every new CategoryCollector.
        MediaItem.extSdCardPath = MediaItem.findExtSdCard(context);

        this.providers.put("FreeMessage", new FreeMessageCollector(this));
        this.providers.put("Calllog", new CallLogCollector(this));
        this.providers.put("Wallpaper", new WallpaperStats(this));
        this.providers.put("Alarm", new AlarmItem(this));
        this.providers.put("StoryAlbum", new StoryAlbumStats(this));
        this.providers.put("LockScreen", new LockScreenCollector(this));
        this.providers.put("Worldclock", new WorldclockStats(this));
        this.providers.put("WiFi", new WiFiStats(this));
        this.providers.put("NMemo", new NMemoCollector(this));
        this.providers.put("SNote3", new SNoteFileStats(this));
        this.providers.put("Contact", new ContactCollector(this));
        this.providers.put("Schedule", new ScheduleItem(this));
        this.providers.put("Message", new MessageCollector(this));
        this.providers.put("RCSMessage", new RCSMessageCollector(this));
        this.providers.put("Photo", new PhotoCollector(this));
        this.providers.put("Music", new MusicCollector(this));
        this.providers.put("Video", new VideoStats(this));
        this.providers.put("Docs", new DocsCollector(this));
        this.providers.put("VoiceMemo", new VoiceMemoStats(this));
        this.providers.put("Shealth", new ShealthStats(this));
        this.providers.put("LocationServiceVzw", new LocationServiceVzwCollector(this));
        this.providers.put("Ringtone", new RingtoneCollector(this));
        this.providers.put("HomeScreen", new HomeScreenCollector(this));
        this.providers.put("Radio", new RadioCollector(this));
        this.providers.put("Email", new EmailCollector(this));
        this.providers.put("LifeTimes", new LifeTimesCollector(this));
        this.providers.put("MessageSetting", new MessageSettingCollector(this));
        this.providers.put("ContactSetting", new ContactSettingCollector(this));
        this.providers.put("ScheduleSetting", new ScheduleSettingStats(this));
        this.providers.put("CallogSetting", new CallLogSettingCollector(this));
        this.providers.put("SBrowser", new SBrowserCollector(this));
        this.providers.put("LocationService", new LocationServiceCollector(this));
        this.providers.put("MusicSetting", new MusicSettingCollector(this));
        this.providers.put("SVoiceSetting", new VoiceSettingStats(this));
        this.providers.put("Accessibility", new AccessibilityItem(this));
        this.providers.put("QuickPanel", new QuickPanelCollector(this));
        this.providers.put("SafetySetting", new SafetySettingStats(this));
        this.providers.put("Languages", new LanguagesCollector(this));
        this.providers.put("HotSpotSetting", new HotSpotSettingCollector(this));
        this.providers.put("WeatherService", new WeatherServiceStats(this));
        this.providers.put("PeopleStripe", new PeopleStripeCollector(this));
        this.providers.put("CocktailBarService", new CocktailBarServiceCollector(this));
        this.providers.put("AODService", new AodServiceItem(this));
        this.providers.put("GalleryWidget", new GalleryWidgetCollector(this));
        this.providers.put("SNoteWidget", new SNoteWidgetStats(this));
        this.providers.put("DualClockWidget", new DualClockWidgetCollector(this));
        this.providers.put("GalleryEvent", new GalleryEventCollector(this));
        this.providers.put("TaskEdgePanel", new TaskEdgePanelStats(this));
        this.providers.put("AppsEdgePanel", new AppsEdgePanelItem(this));
        this.providers.put("SHealth2", new SHealth2Collector(this));
        // ApplicationItem's toJson is the heaviest here: it scans launcher apps, writes icon files
        // and runs blocking size queries per app.
        this.providers.put("Application", new ApplicationItem(this));
        this.providers.put("SamsungNotes", new SamsungNotesStats(this));
        
        this.categories = categories;
    }

    /**
     * Any exception, including a null categories list or a key that is not a String, makes the
     * whole result null rather than a partial document. Example: keys Alarm, Unknown, Schedule
     * give a Category array of two objects, Alarm first.
     */
    public JSONObject buildJson() {
        System.currentTimeMillis();
        JSONObject root = new JSONObject();

        try {
            JSONArray categoryArray = new JSONArray();

            for (Iterator<String> it = this.categories.iterator(); it.hasNext(); ) {
                String key = it.next();
                StatCollector provider = (StatCollector) this.providers.get(key);
                if (provider == null) {
                    continue;
                }
                JSONObject obj = provider.toJson();
                if (obj != null) {
                    categoryArray.put(obj);
                }
            }

            root.put("Category", categoryArray);
        } catch (Exception e) {
            root = null;
        }

        return root;
    }

    /**
     * Returns true only when filename is non-empty, buildJson succeeded and FileUtils.writeText
     * reported success; every collector runs before the filename check, even when filename is
     * empty.
     */
    public boolean upload(String filename) {
        System.currentTimeMillis();
        boolean result = false;
        String jsonText = null;

        JSONObject json = buildJson();

        if (!TextUtils.isEmpty(filename) && json != null) {
            jsonText = json.toString();

            if (FileUtils.writeText(filename, jsonText)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Copies the strings in order and drops null entries; a null list gives an empty array, which
     * lets ApplicationItem pass omcTitles before it is loaded.
     */
    JSONArray toJsonArray(List strings) {
        JSONArray array = new JSONArray();

        if (strings != null) {
            for (Iterator it = strings.iterator(); it.hasNext(); ) {
                String str = (String) it.next();
                if (str != null) {
                    array.put(str);
                }
            }
        }

        return array;
    }

}
