/*
 * Lets the user pick a province and city from two wheels and reports the choice to a listener.
 * After the view is created, initUI wires the wheels and the confirm button, and then
 * loadRegionData asks "dbService" over FusionBus for province data. The callback fills the left
 * wheel with province names and the right wheel with the first province's cities, and presets
 * selectProvince and selectCity to those first entries. Turning the left wheel swaps the right
 * wheel to that province's cities. Confirm bounds-checks both wheel positions against regionData,
 * stores and reports the pair, then dismisses.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.RegionProvinceData;
import com.meldaren.recommandationapp.service.db.DatabaseConstants;
import com.meldaren.recommandationapp.ui.widget.regionwheel.ArrayWheelAdapter;
import com.meldaren.recommandationapp.ui.widget.regionwheel.OnWheelChangedListener;
import com.meldaren.recommandationapp.ui.widget.regionwheel.OnWheelScrollListener;
import com.meldaren.recommandationapp.ui.widget.regionwheel.WheelView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class RegionPickDialogFragment extends DialogFragment {

    /**
     * Activity captured in onCreate; used for resources, layout inflation and the bus.
     */
    private Context mContext;
    private WheelView wheelLeft;
    private WheelView wheelRight;
    private TextView mCertainButton;
    /**
     * Filled by the query callback; entry i matches position i on the left wheel.
     */
    private ArrayList<RegionProvinceData> regionData;
    /**
     * Preset to the first province and city after loading, then overwritten on confirm.
     */
    private String selectProvince;
    private String selectCity;
    private RegionItemSelectedListener listener;

    public RegionPickDialogFragment() {
        // Set in the constructor so the style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window gets a rounded white background, a fixed width of 275dp converted to pixels,
        // and a height that wraps the content.
        Window win = getDialog().getWindow();
        win.getDecorView().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_ffffff_7dpcorner));
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = Utils.dip2px(275);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        // Touches outside do not close the dialog; the confirm button dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        return View.inflate(mContext, R.layout.region_choose_dialogfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wheelLeft = (WheelView) view.findViewById(R.id.left_wheel);
        wheelRight = (WheelView) view.findViewById(R.id.right_wheel);
        mCertainButton = (TextView) view.findViewById(R.id.ok_button);
        // initUI runs before loadRegionData, so the change listener is already attached when the
        // load callback sets the adapters.
        initUI(mContext);
        loadRegionData();
    }

    private void initUI(Context context) {
        // Both wheels show five rows and stop at their ends rather than wrapping.
        wheelLeft.setVisibleItems(5);
        wheelLeft.setCyclic(false);//设置可循环滚动为false
        wheelRight.setVisibleItems(5);
        wheelRight.setCyclic(false);//设置可循环滚动为false

        //选中省份监听
        wheelLeft.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Out-of-range positions are ignored; with 3 provinces, newValue 3 returns without
                // touching the right wheel.
                if (regionData.isEmpty() || newValue < 0 || newValue >= regionData.size()) {
                    return;
                }
                RegionProvinceData provincialData = regionData.get(newValue);
                String strCity[] = provincialData.cityNameArray.toArray(new String[provincialData.cityNameArray.size()]);
                if (strCity != null) {
                    wheelRight.setAdapter(new ArrayWheelAdapter<String>(strCity));
                    // Resets to the first city so the right wheel's index fits the new list, for
                    // example when moving from city 8 of a 10-city province to a 3-city one.
                    wheelRight.setCurrentItem(0);
                }
            }
        });

        wheelLeft.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
            }
        });

        mCertainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentProvince = wheelLeft.getCurrentItem();
                // A position outside the list gives null, so nothing is reported; with 4
                // provinces, position 4 skips straight to dismissal.
                RegionProvinceData data = (regionData == null || currentProvince < 0 || currentProvince >= regionData.size())
                        ? null : regionData.get(currentProvince);
                if (data != null) {
                    selectProvince = data.provinceName;
                    int currentCity = wheelRight.getCurrentItem();
                    ArrayList<String> cities = data.cityNameArray;
                    // If the city index is invalid or the list is empty, selectCity keeps its
                    // earlier value, such as the preset from loading.
                    if (!cities.isEmpty() && currentCity >= 0 && currentCity < cities.size()) {
                        selectCity = cities.get(currentCity);
                    }
                    if (listener != null) {
                        listener.onItemSelected(selectProvince, selectCity);
                    }
                }
                // Dismisses whether or not a selection was reported.
                dismissAllowingStateLoss();
            }
        });
    }


    /**
     * 加载城市数据
     */
    private void loadRegionData() {
        FusionMessage msg = new FusionMessage("dbService", "queryRegionData", new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                // The response is cast to the list of provinces that the query parameter below
                // asks for.
                regionData = (ArrayList<RegionProvinceData>) message.getResponseData();
                if (regionData != null && regionData.size() > 0) {
                    String provinceArray[] = new String[regionData.size()];
                    for (int i = 0; i < regionData.size(); i++) {
                        RegionProvinceData provData = regionData.get(i);
                        // A null entry leaves a null name at that wheel position.
                        if (provData != null) {
                            provinceArray[i] = provData.provinceName;
                        }
                    }
                    // The initial selection mirrors position 0 of both wheels.
                    ArrayList<String> cityList = regionData.get(0).cityNameArray;
                    selectProvince = regionData.get(0).provinceName;
                    // When the first province has no cities, selectCity becomes null and the right
                    // wheel gets no adapter.
                    selectCity = cityList.isEmpty() ? null : cityList.get(0);
                    wheelLeft.setAdapter(new ArrayWheelAdapter<>(provinceArray));
                    if (!cityList.isEmpty()) {
                        String cityArray[] = cityList.toArray(new String[cityList.size()]);
                        wheelRight.setAdapter(new ArrayWheelAdapter<String>(cityArray));
                    }
                }
            }

            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
            }
        });
        // Selects the province query in the database service.
        msg.setParam(DatabaseConstants.MESSAGE_QUERY, DatabaseConstants.MESSAGE_QUERY_PROVINCE);
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Must be set before confirm is tapped; without it the choice is only kept in the fields.
     */
    public void setRegionSelectedListener(RegionItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The city can be null when the first loaded province had no cities and no valid city was
     * picked.
     */
    public interface RegionItemSelectedListener {
        void onItemSelected(String province, String city);
    }

}
