/*
 * Holds one child's saved placement: its button name, which identifies it, plus its type, color,
 * layout name and the id of its first cell. The key constants name these fields in the per-button
 * SharedPreferences files that MetroConfigs writes and reads. Until the setters run, the defaults
 * are type x1, color a and first cell "0_0".
 */
package com.syvoto.treadmill.ui.dynamicmetro;

import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroColor;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroType;

/**
 * 管理metro的配置
 *
 * @ClassName: MetroConfig
 */
public class MetroConfig {
    /**
     * These strings are the stored keys, so files saved under the old keys can no longer be read
     * if they change.
     */
    public static final String METROTYPE = "metroType";
    public static final String LAYOUTNAME = "layoutName";
    public static final String METROCOLOR = "metroColor";
    public static final String FIRSTCELLID = "firstCellID";
    public static final String METROBUTTONNAME = "metroButtonName";
    private MetroType metroType = MetroType.x1;
    private String layoutName = "";
    private MetroColor metroColor = MetroColor.a;
    /**
     * useCell replaces this with the id of the cell at the child's own row and column.
     */
    private String firstCellId = "0_0";
    private String metroButtonName;


    public MetroConfig(String metroButtonName) {
        this.metroButtonName = metroButtonName;
    }

    public String getMetroButtonName() {
        return metroButtonName;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public MetroType getMetroType() {
        return metroType;
    }

    public void setMetroType(MetroType metroType) {
        this.metroType = metroType;
    }

    public MetroColor getMetroColor() {
        return metroColor;
    }

    public void setMetroColor(MetroColor metroColor) {
        this.metroColor = metroColor;
    }

    public String getFirstCellId() {
        return firstCellId;
    }

    public void setFirstCellId(String firstCellId) {
        this.firstCellId = firstCellId;
    }
}
