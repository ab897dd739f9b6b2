/*
 * Holds a lazily created shared table of six areas keyed by id, and parses area lists from
 * string-array resources.
 */
package com.obtalin.util;

import android.util.SparseArray;

import com.database.model.Area;
import com.obtalin.AppApplication;
import com.obtalin.R;

////地理区域
public class AreaHelper {
    public final SparseArray<Area> areasById;
    public static AreaHelper instance;

    /**
     * Each item must have the form id,name, so 702,Singapore gives Area(702, Singapore). A
     * non-numeric id throws NumberFormatException, and an item without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Area[] getAreasFromResource(int areaRes) {
        String[] items = AppApplication.getAvalibleContext().getResources().getStringArray(areaRes);
        int count = items.length;
        Area[] areas = new Area[count];
        for (int i = 0; i < count; i++) {
            final String[] item = items[i].split(",");
            areas[i] = new Area(Integer.parseInt(item[0]), item[1]);
        }

        return areas;
    }

    public AreaHelper() {
        areasById = new SparseArray<>();
        // Only the name for 158 comes from a string resource; the other five names are fixed
        // English text.
        String taiwan = AppApplication.getAvalibleContext().getResources().getString(R.string.taiwan);
        Area taiwanArea = new Area(158, taiwan);
        areasById.put(158, taiwanArea);
        Area chineseArea = new Area(156, "China");
        areasById.put(156, chineseArea);
        Area indonesianArea = new Area(360, "Indonesia");
        areasById.put(360, indonesianArea);
        Area malaysiaArea = new Area(458, "Malaysia");
        areasById.put(458, malaysiaArea);
        Area singaporeArea = new Area(702, "Singapore");
        areasById.put(702, singaporeArea);
        Area vimArea = new Area(704, "Viet Nam");
        areasById.put(704, vimArea);
    }

    public static AreaHelper getInstance() {
        // The instance is created on the first call. The second null check runs while holding the
        // class lock, so threads that waited see the instance made by the first.
        if (instance == null) {
            synchronized (AreaHelper.class) {
                if (instance == null) {
                    instance = new AreaHelper();
                }
            }
        }
        return instance;
    }

}
