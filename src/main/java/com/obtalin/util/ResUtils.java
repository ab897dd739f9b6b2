/*
 * Resolves drawables, colors and strings from app resources. Drawables and colors prefer the top
 * activity tracked by ActivityManager and fall back to the application context when there is none.
 * It also maps a singer level to a drawable id and builds a context whose font scale is reset to
 * 1.0.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtalin.AppApplication;
import com.obtalin.activity.BaseActivity;
import com.obtalin.manager.ActivityManager;

public class ResUtils {
	public static Drawable getDrawable(int id) {
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		// The activity context resolves resources with the activity's theme; the fallback uses
		// application resources with no theme.
		if(activity != null){
			return ContextCompat.getDrawable(activity,id);
		}

		return ResourcesCompat.getDrawable(AppApplication.getAvalibleContext().getResources(), id, null);
	}
	
	public static int getColor(int id) {
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		if(activity != null){
			return ContextCompat.getColor(activity,id);
		}

		return AppApplication.getAvalibleContext().getResources().getColor(id);
	}
	/**
	 * 返回字符串
	 *
	 * @param resId 字符串资源ID
	 * @return 返回字符串
	 */
	public static String getString(int resId) {
		return AppApplication.getAvalibleContext().getString(resId);
	}

	public static String getFormattedString(int resId, Object... formatArgs) {
		return AppApplication.getAvalibleContext().getString(resId, formatArgs);
	}

	public static int getSingerLevelIcon(int level, FragmentActivity activity){
		// Levels above 30 share the top icon, so level 42 looks up "singer_level30"; getIdentifier
		// returns 0 when no drawable has that name.
		level = Math.min(level,30);
		String iconName = "singer_level" + level;
		String packageName = activity.getApplicationInfo().packageName;
		int resId = activity.getResources().getIdentifier(iconName, "drawable" , packageName);
		return resId;
	}

	/**
	 * 获取正常字体大小的context
	 * 即fontScaler恢复到1.0
	 */
	public static Context getNormalFontContext(Context context){
		Configuration configuration = context.getResources().getConfiguration();
		// An unscaled configuration needs no new context, so the same one is returned.
		if(configuration.fontScale == 1.0f){
			return context;
		}

		// The configuration is copied first so the shared one is not changed; the new context then
		// resolves sp sizes as if the user font scale were 1.0.
		Configuration newConfig = new Configuration(configuration);
		newConfig.fontScale = 1.0f;
		return context.createConfigurationContext(newConfig);
	}

}
