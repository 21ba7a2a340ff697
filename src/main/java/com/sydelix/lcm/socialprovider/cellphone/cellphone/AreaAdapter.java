/*
 * Feeds a list of area codes to a spinner. The collapsed spinner view comes from the layout
 * resource given to the constructor and shows only the numeric code. Drop-down rows come from a
 * layout found by name through SPResource and show both the display name and the code. Every row
 * reads its AreaBean by position from the list given to the constructor.
 */
package com.sydelix.lcm.socialprovider.cellphone.cellphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sydelix.lcm.socialprovider.cellphone.SPResource;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<AreaBean> {
    private static String TAG = AreaAdapter.class.getSimpleName();

    private Context mContext;
    private int mSpinnerResource;

    private List<AreaBean> mAreaBeanList;
    /**
     * The shared SPResource instance, used to turn layout and view names into ids at run time.
     */
    private SPResource R;

    public AreaAdapter(Context context, int spinnerResource, List<AreaBean> areaBeanList) {
        super(context, spinnerResource, areaBeanList);
        mContext = context;
        mSpinnerResource = spinnerResource;
        mAreaBeanList = areaBeanList;
        R = SPResource.getInstance(mContext);
    }

    /**
     * 返回数据集长度。
     */
    @Override
    public int getCount() {
        // Uses the size of the list given to the constructor, so changes made to that list show
        // after the adapter is notified.
        return mAreaBeanList.size();
    }

    /**
     * 下拉列表显示视图。
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { //若convertView为空，重新加载布局
            // The row layout is looked up by name each time a new row is created. Passing the
            // parent with attachToRoot false gives the row the list's layout params without adding
            // it to the parent twice.
            int id = R.getLayoutForId("social_provider_cellphone_area_item");
            convertView = LayoutInflater.from(mContext).inflate(id, parent, false);
        }
        // A recycled convertView is reused unchanged, so it must come from this same row layout
        // for these ids to be found.
        TextView tvDisp = (TextView) convertView.findViewById(R.getId("social_provider_cellphone_area_disp"));
        TextView tvArea = (TextView) convertView.findViewById(R.getId("social_provider_cellphone_area_code"));
        tvDisp.setText(mAreaBeanList.get(position).getDispName());
        tvArea.setText(String.valueOf(mAreaBeanList.get(position).getCode()));
        return convertView;
    }

    /**
     * 获得指定位置上 Item 的数据。
     */
    @Override
    public AreaBean getItem(int position) {
        return mAreaBeanList.get(position);
    }

    /**
     * 获得指定位置上 Item 的 ID。
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    /**
     * 获得指定位置上 Item 的视图。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 如果 convertView 为空，那么就是第一次加载 Item 布局，需要加载。
        if (convertView == null) {
            // The collapsed view uses the resource passed to the constructor, not a name lookup.
            convertView = LayoutInflater.from(mContext).inflate(mSpinnerResource, null);
        }
        // 找到 Item 布局中的文本显示控件。
        CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.getId("social_provider_cellphone_area_spinner_ctv"));

        // The text view may be absent from that layout, so the code is set only when it is found.
        // For example, code 86 shows as "86".
        if (ctv != null) {
            ctv.setText(String.valueOf(mAreaBeanList.get(position).getCode()));
        }
        return convertView;
    }
}
