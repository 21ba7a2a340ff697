/*
 * Gives subclasses their host activity by reading the support Fragment's private mHost field
 * through reflection and asking it for its host. The result is cached in mCurrentActivity.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentHostCallback;

import java.lang.reflect.Field;

public class LcmCustomeFragment extends Fragment
{
	public FragmentActivity mCurrentActivity;

	/**
	 * Walks from the object's class up to, but not including, Object, and returns the first field
	 * with that name, or null.
	 */
	@SuppressWarnings("rawtypes")
	public static Field getDeclaredField(Object object, String fieldName)
	{
		Field field = null;
		Class clazz = object.getClass();
		for (; clazz != Object.class; clazz = clazz.getSuperclass())
		{
			try
			{
				field = clazz.getDeclaredField(fieldName);
				return field;
			}
			catch (Exception e)
			{
				// not declared here; try the superclass
			}
		}
		return null;
	}

	public static Object getFieldValue(Object object, String fieldName)
	{
		Field field = getDeclaredField(object, fieldName);
		field.setAccessible(true);
		Object val = null;
		try
		{
			val = field.get(object);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}

	public FragmentActivity getCurrentActivity()
	{
		// Cached after the first non-null lookup. Before attachment mHost is null, so null is
		// returned and the lookup runs again on the next call.
		if (mCurrentActivity == null)
		{
			FragmentHostCallback mHost = (FragmentHostCallback)getFieldValue(
					this, "mHost");
			mCurrentActivity = mHost == null ? null : (FragmentActivity)mHost
					.onGetHost();
		}
		return mCurrentActivity;
	}

}
