/*
 * Looks up Android resources by name at run time instead of through compiled ids, using
 * Resources.getIdentifier against the context's own package. One shared instance holds the
 * Resources, Configuration and LayoutInflater taken from the first Context, and every method reads
 * them. Methods that return an id give 0 when the name is unknown. Methods that load an object
 * (bitmap, drawable, view, string, parser) log an error and return null instead. The array and
 * dimension helpers pass the id straight to Resources, so an unknown name makes Resources throw.
 */
package com.sydelix.lcm.socialprovider.cellphone;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.sydelix.lcm.socialprovider.facebook.SPLog;

public class SPResource {
    /**
     * Built from the first Context passed to getInstance and never replaced afterwards.
     */
    private static SPResource mInstance = null;

    private final static String TAG = SPResource.class.getSimpleName();
    private final static String ANIM_CLASS_NAME = "anim";
    private final static String ARRAY_CLASS_NAME = "array";
    private final static String COLOR_CLASS_NAME = "color";
    private final static String DIMEN_CLASS_NAME = "dimen";
    private final static String DRAWABLE_CLASS_NAME = "drawable";
    private final static String ID_CLASS_NAME = "id";
    private final static String LAYOUT_CLASS_NAME = "layout";
    private final static String RAW_CLASS_NAME = "raw";
    private final static String STRING_CLASS_NAME = "string";
    private final static String STYLE_CLASS_NAME = "style";
    private final static String XML_CLASS_NAME = "xml";

    private Context mContext = null;
    /**
     * The Configuration held by mResources, which follows the device's settings. Its locale is
     * what getString(String, Object...) formats with.
     */
    private Configuration mConfiguration = null;
    private Resources mResources = null;
    private LayoutInflater mInflater = null;
    /**
     * Returned by the id lookups when mResources is missing. It is 0, the same value getIdentifier
     * gives for an unknown name, so callers test for 0 in both cases.
     */
    private int ErrorCode = 0;

    /**
     * Private, so instances come only from getInstance. The Resources, Configuration and
     * LayoutInflater are read once here and reused by every lookup.
     */
    private SPResource(Context context) {
        SPLog.i(TAG, "Initiate SPResource.");
        this.mContext = context;
        mResources = mContext.getResources();
        mConfiguration = mResources.getConfiguration();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Lazily creates the instance on the first call; the context passed on any later call is not
     * used.
     */
    public static SPResource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SPResource(context);
        }
        return mInstance;
    }

    public int getAnim(String animName) {
        int animId = ErrorCode;
        if (mResources != null) {
            // Searches this context's package under the anim type. An unknown name yields 0, so a
            // 0 result alone tells the caller the lookup failed.
            animId = mResources.getIdentifier(animName, ANIM_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + animName + "' not found");
        }
        return animId;
    }

    public int getArrayId(String arrayName) {
        int arrayId = ErrorCode;
        if (mResources != null) {
            arrayId = mResources.getIdentifier(arrayName, ARRAY_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + arrayName + "' not found");
        }
        return arrayId;
    }

    public Bitmap getBitmap(String bitmapName) {
        Bitmap bitmap = null;
        if (mResources != null) {
            int res = mResources.getIdentifier(bitmapName, DRAWABLE_CLASS_NAME, mContext.getPackageName());
            // A 0 id means the drawable name is unknown, so decoding is skipped and null is
            // returned after the log.
            if (res == 0) {
                SPLog.e(TAG, "The specified resource '" + bitmapName + "' not found");
            } else {
                bitmap = BitmapFactory.decodeResource(mResources, res);
            }
        } else {
            SPLog.e(TAG, "The specified resource '" + bitmapName + "' not found");
        }
        return bitmap;
    }

    public int getColor(String colorName) {
        int colorID = ErrorCode;
        if (mResources != null) {
            colorID = mResources.getIdentifier(colorName, COLOR_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + colorName + "' not found ");
        }
        return colorID;
    }

    public int getDimenId(String dimenId) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(dimenId, DIMEN_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + dimenId + "' not found");
        }
        return id;
    }

    public int getDimensionPixelSize(String dimenName) {
        int dimension = ErrorCode;
        if (mResources != null) {
            // An unknown name gives id 0 here, and Resources.getDimensionPixelSize then throws
            // Resources.NotFoundException rather than this method returning ErrorCode.
            int id = getDimenId(dimenName);
            // Converts the dimension to whole pixels for the current display metrics.
            dimension = mResources.getDimensionPixelSize(id);
        } else {
            SPLog.e(TAG, "The specified resource '" + dimenName + "' not found");
        }
        return dimension;
    }

    public Drawable getDrawable(String drawableName) {
        Drawable drawable = null;
        if (mResources != null) {
            int id = mResources.getIdentifier(drawableName, DRAWABLE_CLASS_NAME, mContext.getPackageName());
            if (id == 0) {
                SPLog.e(TAG, "The specified resource '" + drawableName + "' not found");
            } else {
                drawable = mResources.getDrawable(id);
            }
        } else {
            SPLog.e(TAG, "The specified resource '" + drawableName + "' not found");
        }
        return drawable;
    }

    public int getDrawableForId(String drawableId) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(drawableId, DRAWABLE_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + drawableId + "' not found");
        }
        return id;
    }

    public int getId(String idName) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(idName, ID_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + idName + "' not found");
        }
        return id;
    }

    public int[] getIntArray(String arrayName) {
        int id = getArrayId(arrayName);
        // There is no null or 0 check here: an unknown array name resolves to 0 and
        // Resources.getIntArray throws Resources.NotFoundException.
        return mResources.getIntArray(id);
    }

    public int getLayoutForId(String layoutId) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(layoutId, LAYOUT_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "LayoutInflater does not init");
        }
        return id;
    }

    public View getLayoutForView(String layoutId) {
        View view = null;
        if (mResources != null) {
            int id = mResources.getIdentifier(layoutId, LAYOUT_CLASS_NAME, mContext.getPackageName());
            // Inflation needs both an inflater and a found layout; if either is missing, the
            // method returns null.
            if (mInflater == null || id == 0) {
                SPLog.e(TAG, "The specified resource '" + layoutId + "' does not init");
            } else {
                // Inflated with no parent, so the layout root gets no LayoutParams from a
                // container and the caller must attach the view itself.
                view = mInflater.inflate(id, null);
            }
        } else {
            SPLog.e(TAG, "The specified resource '" + layoutId + "' not found");
        }
        return view;
    }

    public int getRaw(String rawName) {
        int rawID = ErrorCode;
        if (mResources != null) {
            rawID = mResources.getIdentifier(rawName, RAW_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + rawName + "' not found");
        }
        return rawID;
    }

    public String getString(String stringName) {
        String format = null;
        if (mResources != null) {
            int res = mResources.getIdentifier(stringName, STRING_CLASS_NAME, mContext.getPackageName());
            if (res == 0) {
                SPLog.e(TAG, "The specified resource '" + stringName + "' not found");
            } else {
                // Resolved for the current configuration, so the text follows the device language.
                format = mResources.getString(res);
            }
        } else {
            SPLog.e(TAG, "The specified resource '" + stringName + "' not found");
        }
        return format;
    }

    public String getString(String stringName, Object... args) {
        String format = getString(stringName);
        // For example, a resource "%d codes" with the argument 3 gives "3 codes". If the name is
        // unknown, format is null and String.format throws NullPointerException.
        return String.format(mConfiguration.locale, format, args);
    }

    public String[] getStringArray(String arrayName) {
        int id = getArrayId(arrayName);
        // As with getIntArray, an unknown name reaches Resources with id 0 and throws
        // Resources.NotFoundException.
        return mResources.getStringArray(id);
    }

    public int getStringForId(String stringId) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(stringId, STRING_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + stringId + "' not found");
        }
        return id;
    }

    public int getStyle(String style) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(style, STYLE_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + style + "' not found");
        }
        return id;
    }

    public int getXmlForId(String xmlId) {
        int id = ErrorCode;
        if (mResources != null) {
            id = mResources.getIdentifier(xmlId, XML_CLASS_NAME, mContext.getPackageName());
        } else {
            SPLog.e(TAG, "The specified resource '" + xmlId + "' not found");
        }
        return id;
    }

    public XmlResourceParser getXmlForParser(String xmlName) {
        XmlResourceParser parser = null;
        if (mResources != null) {
            int res = mResources.getIdentifier(xmlName, XML_CLASS_NAME, mContext.getPackageName());
            if (res == 0) {
                SPLog.e(TAG, "The specified resource '" + xmlName + "' not found");
            } else {
                // The parser reads the compiled XML resource; the caller is expected to close it
                // when done.
                parser = mResources.getXml(res);
            }
        } else {
            SPLog.e(TAG, "The specified resource '" + xmlName + "' not found");
        }
        return parser;
    }
}
