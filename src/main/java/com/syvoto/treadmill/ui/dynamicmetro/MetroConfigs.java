/*
 * Stores placement configs in SharedPreferences. An index file named "MetroConfigs" maps each
 * button name to the name of that button's own file, which holds the fields under MetroConfig's
 * keys. addConfig writes the index entry and then the button's file, getAllConfig reads back every
 * button listed in the index, and removeConfig and clearConfig touch only the index. A single
 * instance is made on the first newInstance call.
 */
package com.syvoto.treadmill.ui.dynamicmetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroColor;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 管理menu单元的配置
 *
 */
public class MetroConfigs {
    private static final String METRO_LAYOUT_FILE_NAME = "MetroConfigs";
    private static String Tag = "MetroConfigs";
    /**
     * The first context passed to newInstance is kept; contexts passed later are ignored.
     */
    private static MetroConfigs self;
    private Context context;
    private SharedPreferences allSp;
    private Editor allEditor;

    public static MetroConfigs newInstance(Context context) {
        if (self == null) {
            self = new MetroConfigs(context);
        }
        return self;
    }

    public void addConfig(MetroConfig config) {
        // The index entry is committed before the button's own file is written.
        allEditor.putString(config.getMetroButtonName(), getConfigFileName(config.getMetroButtonName()));
        allEditor.commit();
        Log.i(Tag, "增加配置:" + config.getMetroButtonName());
        writeConfig(config);
    }

    /**
     * Drops only the index entry. The button's file stays, but getConfig and getAllConfig reach
     * files only through the index, so the button is no longer listed; adding the same name again
     * overwrites its fields.
     */
    public void removeConfig(String metroButtonName) {
        Log.i(Tag, "删除配置:" + metroButtonName);
        allEditor.remove(metroButtonName);
        allEditor.commit();
    }

    /**
     * Builds one config per key in the index. A key that getConfig cannot resolve throws, and then
     * no list is returned.
     */
    public List<MetroConfig> getAllConfig() {

        List<MetroConfig> allConfig = new ArrayList<MetroConfig>();
        Set<String> allConfigName = allSp.getAll().keySet();
        for (String configName : allConfigName) {
            MetroConfig config = getConfig(configName);
            allConfig.add(config);
        }
        return allConfig;

    }

    public MetroConfig getConfig(String metroButtonName) {

        // Throws if the name is not in the index or is empty.
        String configFileName = allSp.getString(metroButtonName, null);
        if (configFileName == null || "".equals(metroButtonName)) {
            throw new RuntimeException("配置不存在");
        }
        SharedPreferences spForConfig = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        String metroButtonNameRead = spForConfig.getString(MetroConfig.METROBUTTONNAME, null);
        if (metroButtonNameRead == null || "".equals(metroButtonNameRead)) {
            throw new RuntimeException("读取配置文件的唯一标示METROBUTTONNAME为空");
        }
        MetroConfig config = new MetroConfig(metroButtonNameRead);
        // The type and color are stored as their toString text and read back with valueOf, so a
        // missing value becomes x1 or a, while unreadable text throws IllegalArgumentException.
        String metroTypeReadBYKey = spForConfig.getString(MetroConfig.METROTYPE, MetroType.x1.toString());
        config.setMetroType(MetroType.valueOf(metroTypeReadBYKey));
        String metroColorReadBYKey = spForConfig.getString(MetroConfig.METROCOLOR, MetroColor.a.toString());
        config.setMetroColor(MetroColor.valueOf(metroColorReadBYKey));
        // A missing first cell id or layout name becomes null here, not MetroConfig's defaults.
        config.setFirstCellId(spForConfig.getString(MetroConfig.FIRSTCELLID, null));
        config.setLayoutName(spForConfig.getString(MetroConfig.LAYOUTNAME, null));

        return config;


    }

    private void writeConfig(MetroConfig config) {
        String configFileName = getConfigFileName(config.getMetroButtonName());
        SharedPreferences sp = context.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
        Editor editorForConfig = sp.edit();
        editorForConfig.putString(MetroConfig.METROBUTTONNAME, config.getMetroButtonName());

        editorForConfig.putString(MetroConfig.METROTYPE, config.getMetroType().toString());
        editorForConfig.putString(MetroConfig.LAYOUTNAME, config.getLayoutName());
        editorForConfig.putString(MetroConfig.METROCOLOR, config.getMetroColor().toString());
        editorForConfig.putString(MetroConfig.FIRSTCELLID, config.getFirstCellId());
        editorForConfig.commit();
    }

    /**
     * Clears every entry of the index, whatever name is passed, so getAllConfig then returns an
     * empty list; the per-button files remain.
     */
    public void clearConfig(String metroButtonName) {
        allEditor.clear();
        allEditor.commit();
    }

    /**
     * A button named "run" is stored in the file "MetroConfigs_run".
     */
    private String getConfigFileName(String metroButtonName) {
        return METRO_LAYOUT_FILE_NAME + "_" + metroButtonName;
    }

    private MetroConfigs() {

    }

    private MetroConfigs(Context context) {
        this.context = context;
        allSp = context.getSharedPreferences(METRO_LAYOUT_FILE_NAME, Context.MODE_PRIVATE);
        // This one editor is reused for every write to the index.
        allEditor = allSp.edit();
    }
}
