/*
 * Rebuilds the shared face list held in AppData from two sources and lays both out as pages. Lines
 * of the asset FaceConfig2.dat become FaceInfo entries that are indexed by text and by id and
 * split into pages of 20, each page ending with a delete entry. The cmoji string array is split
 * into pages of 8 text-only entries. The collections are filled in place, so anything holding
 * references to them sees the new contents.
 */
package com.obtalin.task;

import android.content.Context;

import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.im.model.FaceInfo;
import com.obtalin.im.model.FaceList;
import com.task.Task;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadFaceInfoTask extends Task {

    public LoadFaceInfoTask() {
        super(4005);
    }

    @Override
    public final void doTask() {
        final FaceList faceList = AppData.instance.clientData.faces;
        Context context = AppApplication.getAvalibleContext();
        // 读取配置
        HashMap<String, FaceInfo> facesByName;
        ArrayList faces;
        ArrayList<FaceList.FacePage> pages;
        ArrayList<FaceList.FacePage> recentFaces;
        facesByName = faceList.facesByName;
        faces = faceList.faces;
        pages = faceList.pages;
        recentFaces = faceList.recentFaces;

        try {

            // The lists are cleared first so that running the task again does not add duplicate
            // pages.
            recentFaces.clear();
            faces.clear();
            pages.clear();
            facesByName.clear();

            ArrayList<FaceInfo> faceInfos = new ArrayList<>();
            // 加载普通表情
            InputStream inputStream = context.getResources().getAssets().open("FaceConfig2.dat");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String str = null;
            // Each line has the form "id,text,file.ext". A line with any other number of
            // comma-separated fields is skipped, so the text cannot contain a comma.
            while ((str = bufferedReader.readLine()) != null) {
                String[] table = str.split(",");
                if (table.length != 3)
                    continue;

                FaceInfo faceInfo = new FaceInfo();
                // A non-numeric id, or a file name without a dot, throws. The outer catch then
                // stops loading and leaves the lists partly filled.
                faceInfo.id = Integer.parseInt(table[0]);
                String value = table[2];
                faceInfo.text = table[1];

                String fileName = value.substring(0, value.lastIndexOf("."));
                // The drawable is found by the file name without its extension, and getIdentifier
                // returns 0 when there is no such drawable.
                faceInfo.resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
                faceInfos.add(faceInfo);
                facesByName.put(faceInfo.text, faceInfo);
                faceList.facesById.put(faceInfo.id, faceInfo);
            }

            // columns is the page count, rounded up: 45 faces give 3 pages.
            if ((faceInfos.size() % 20) == 0) {
                faceList.columns = (faceInfos.size() / 20);
            } else {
                faceList.columns = (faceInfos.size() / 20) + 1;
            }

            // This one delete entry, with id -1, is shared by every emoji page.
            FaceInfo delFaceInfo = new FaceInfo();
            delFaceInfo.id = -1;// 删除按钮
            delFaceInfo.text = "";
            delFaceInfo.resId = R.drawable.delete_button_drawable;

            // 填页
            for (int col = 0; col < faceList.columns; col++) {
                FaceList.FacePage page = new FaceList.FacePage();
                page.pageIndex = 7;
                for (int column = 0; column < 20; column++) {
                    int index = col * 20 + column;
                    if (index >= faceInfos.size()) {
                        break;
                    }
                    FaceInfo faceInfo = faceInfos.get(index);
                    page.faces.add(faceInfo);
                }
                page.faces.add(delFaceInfo);
                pages.add(page);
                recentFaces.add(page);
            }

            // 加载cmoji
            String[] cmojis = context.getResources().getStringArray(R.array.cmoji);

            // rows is rounded up the same way, with 8 per page: 17 strings give pages of 8, 8 and
            // 1.
            if ((cmojis.length % 8) == 0) {
                faceList.rows = (cmojis.length / 8);
            } else {
                faceList.rows = (cmojis.length / 8) + 1;
            }

            for (int row = 0; row < faceList.rows; row++) {
                FaceList.FacePage page = new FaceList.FacePage();
                page.pageIndex = 2;
                for (int column = 0; column < 8; column++) {
                    int index = row * 8 + column;
                    if (index >= cmojis.length) {
                        break;
                    }
                    FaceInfo faceInfo = new FaceInfo();
                    // Every cmoji entry has id -123 and resId 0, so only its text tells entries
                    // apart.
                    faceInfo.id = -123;// cmoji id

                    faceInfo.text = cmojis[index];
                    faceInfo.resId = 0;
                    page.faces.add(faceInfo);
                }
                // recentFaces ends up with all emoji pages first, then all cmoji pages.
                faces.add(page);
                recentFaces.add(page);
            }
            // pageCount is set only if every step before it succeeded.
            faceList.pageCount = faceList.columns + faceList.rows;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
