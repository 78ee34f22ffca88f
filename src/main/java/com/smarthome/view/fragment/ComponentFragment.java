/*
 * Shows a grid of app modules and opens a module's screen when its cell is tapped. initDatas reads
 * two parallel name arrays (English keys and Chinese labels) and looks up one drawable per index.
 * initViews hands the labels and drawables to the grid adapter. The same position indexes all
 * three arrays. viewOptions sets the header title and a settings icon that opens the settings
 * screen.
 */
package com.smarthome.view.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.adapter.ComponentAdapter;
import com.smarthome.base.BasalFragment;
import com.smarthome.im99.R;
import com.smarthome.view.activity.CustomerActivity;
import com.smarthome.view.activity.MallOrderActivity;
import com.smarthome.view.activity.MomentActivity;
import com.smarthome.view.activity.OrderManagerActivity;
import com.smarthome.view.activity.RemoteActivity;
import com.smarthome.view.activity.SettingActivity;

/**
 * 应用实例
 */
public class ComponentFragment extends BasalFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private RelativeLayout headerLayout;

    private TextView headerTitle;

    private ImageView headerOption;

    private GridView gridView;

    /**
     * Keys matched in onItemClick; index i must describe the same module as moduleNamesZH[i], and
     * the array must be at least as long as the grid.
     */
    private String moduleNamesEN[];

    private String moduleNamesZH[];

    /**
     * Drawable ids by index; getIdentifier gives 0 for an index with no matching drawable.
     */
    private int moduleResId[];

    private ComponentAdapter componentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_component;
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.feather_header_layout);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        headerOption = (ImageView) headerLayout.findViewById(R.id.common_header_extra_iv);
        gridView = (GridView) rootView.findViewById(R.id.feather_list_gv);
        // Needs initDatas to have run already, or the adapter receives null arrays.
        componentAdapter = new ComponentAdapter(moduleNamesZH, moduleResId);
        gridView.setAdapter(componentAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void viewOptions() {
        headerTitle.setText("应用");
        headerOption.setImageResource(R.drawable.icon_setting);
        headerOption.setVisibility(View.VISIBLE);
        headerOption.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        moduleNamesEN = getActivity().getResources().getStringArray(R.array.module_name_en);
        moduleNamesZH = getActivity().getResources().getStringArray(R.array.module_name_zh);
        // The Chinese array's length sets how many cells and icons exist.
        moduleResId = new int[moduleNamesZH.length];
        for (int i = 0; i < moduleNamesZH.length; i++) {
            // Icons are found by naming convention rather than a resource array: index 2 looks up
            // a drawable called "module_2" in this app's package.
            int resId = getActivity().getResources().getIdentifier("module_" + i,
                    "drawable", getActivity().getPackageName());
            moduleResId[i] = resId;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Four fixed keys open their own activities, and any other key falls through to
        // RemoteActivity. Each screen gets the key as "moduleKey" and the label as "moduleName",
        // so the target can tell which module opened it.
        switch (moduleNamesEN[position]) {
            case "selfOrder":
                Intent selfOderIntent = new Intent(getActivity(), OrderManagerActivity.class);
                selfOderIntent.putExtra("moduleKey", moduleNamesEN[position]);
                selfOderIntent.putExtra("moduleName", moduleNamesZH[position]);
                getActivity().startActivity(selfOderIntent);
                break;
            case "mallOrder":
                Intent mallOrderIntent = new Intent(getActivity(), MallOrderActivity.class);
                mallOrderIntent.putExtra("moduleKey", moduleNamesEN[position]);
                mallOrderIntent.putExtra("moduleName", moduleNamesZH[position]);
                getActivity().startActivity(mallOrderIntent);
                break;
            case "contact":
                Intent contactIntent = new Intent(getActivity(), CustomerActivity.class);
                contactIntent.putExtra("moduleKey", moduleNamesEN[position]);
                contactIntent.putExtra("moduleName", moduleNamesZH[position]);
                getActivity().startActivity(contactIntent);
                break;
            case "moment":
                Intent toMomentIntent = new Intent(getActivity(), MomentActivity.class);
                toMomentIntent.putExtra("moduleKey", moduleNamesEN[position]);
                toMomentIntent.putExtra("moduleName", moduleNamesZH[position]);
                getActivity().startActivity(toMomentIntent);
                break;
            default:
                Intent remoteIntent = new Intent(getActivity(), RemoteActivity.class);
                remoteIntent.putExtra("moduleKey", moduleNamesEN[position]);
                remoteIntent.putExtra("moduleName", moduleNamesZH[position]);
                startActivity(remoteIntent);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the header icon is handled, and other ids are ignored.
        switch (view.getId()) {
            case R.id.common_header_extra_iv:
                Intent toSettingIntent = new Intent();
                toSettingIntent.setClass(getActivity(),SettingActivity.class);
                startActivity(toSettingIntent);
                break;
        }
    }
}
