/*
 * Resolves resource ids and values by name at run time, using Resources.getIdentifier in the
 * calling context's package. The id lookups return 0 when the context is null or the name is
 * unknown, and getString returns an empty string on any failure. The two styleable helpers read
 * fields of the app's generated R$styleable class by reflection.
 */
package com.sydelix.lcm.customerserviceprovider.utils;

import android.content.Context;

import com.sydelix.lcm.customerserviceprovider.CSLog;

import java.lang.reflect.Field;

public class Res {
	private final static String TAG = "Res";

	/**
	 * 获取attr.xml中文件的id
	 * 
	 * @param context
	 * @param attrName
	 * @return
	 */
	public static int getAttr(Context context, String attrName) {
		int id = 0;
		if (context != null)
			id = context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
		return id;
	}

	public static int getColor(Context context, String color) {
		int colorId = 0;
		if (context != null) {
			// A 0 id skips the getColor call, so an unknown name yields 0, which as a color value
			// is fully transparent black.
			int resId = getColorId(context, color);
			if (resId != 0)
				colorId = context.getResources().getColor(resId);
		}
		return colorId;
	}

	public static int getColorId(Context context, String color) {
		int id = 0;
		if (context != null)
			id = context.getResources().getIdentifier(color, "color", context.getPackageName());
		return id;
	}

	public static int getDrawable(Context context, String drawableName) {
		return context != null ? context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()) : 0;
	}

	public static int getId(Context context, String idName) {
		int id = 0;
		if (context != null)
			id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
		return id;
	}

	public static int getLayout(Context context, String layoutName) {
		int id = 0;
		if (context != null)
			id = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
		return id;
	}

	public static String getString(Context context, String stringName) {
		String str = "";
		try {
			// An unknown name gives id 0, which makes getString throw; the catch turns that, and a
			// null context, into the empty string.
			int id = getStringId(context, stringName);
			str = context.getResources().getString(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public static int getStringId(Context context, String stringName) {
		int id = 0;
		if (context != null)
			id = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
		return id;
	}

	public static int getStyle(Context context, String style) {
		int id = 0;
		if (context != null)
			id = context.getResources().getIdentifier(style, "style", context.getPackageName());
		return id;
	}

	/**
	 * Returns the field value only when it is a single int, such as an attribute index within a
	 * styleable; otherwise it returns 0.
	 */
	public static int getStyleable(Context context, String styleable) {
		int id = 0;
		Object obj = getSytleableResId(context, styleable);
		if (obj instanceof Integer) {
			id = (Integer) obj;
			CSLog.i(TAG, styleable + "  " + id);
		}
		return id;
	}

	/**
	 * Returns a styleable's attribute id array, or null when the name is unknown or names an index
	 * field.
	 */
	public static int[] getStyleableIntArray(Context context, String styleable) {
		int[] ids = null;
		Object obj = getSytleableResId(context, styleable);
		if (obj instanceof int[]) {
			ids = (int[]) obj;
		}
		return ids;
	}

	public static Object getSytleableResId(Context context, String styleable) {
		try {
			// Requires the R class to be generated under the application's package name; if it is
			// not, Class.forName throws and null is returned.
			Class clazz = Class.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = clazz.getFields();
			for (Field field : fields) {
				// Scans all public fields in order; the first exact name match is read as a static
				// field, hence the null receiver.
				if (field.getName().equals(styleable)) {
					return field.get(null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
