/*
 * Shows a dialog with two side-by-side wheels, provinces on the left and the cities of the chosen
 * province on the right, and reports the confirmed pair to a registered listener. The public
 * constructor builds the wheels, then asks the database service over FusionBus for the region
 * list. The callback stores that list in regionData, which the province-change handler and the
 * confirm button both read. Moving the province wheel rebuilds the city wheel from that province's
 * cities. The positive button reads both wheel positions, stores the names in selectProvince and
 * selectCity, calls the listener and dismisses the dialog.
 */
package com.meldaren.recommandationapp.ui.widget.regionwheel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.RegionProvinceData;
import com.meldaren.recommandationapp.service.db.DatabaseConstants;

import java.util.ArrayList;

public class RegionPickerDialog extends AlertDialog {

    /**
     * 存储省份城市的数据
     */
    private ArrayList<RegionProvinceData> regionData;
    /**
     * 省份选择器
     */
    private WheelView wheelLeft;
    /**
     * 城市选择器
     */
    private WheelView wheelRight;

    private String selectProvince;

    private String selectCity;

    private RegionItemSelectedListener listener;

    private Context mContext;

    protected RegionPickerDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the wheels and starts the data query; the other two only call
     * the superclass, so their wheels stay null.
     */
    public RegionPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initUI(context);
        loadRegionData();
    }

    protected RegionPickerDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initUI(Context context) {
        setTitle("选择地区");

        LinearLayout llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.HORIZONTAL);

        wheelLeft = new WheelView(context);
        wheelLeft.setVisibleItems(5);
        wheelLeft.setCyclic(false);

        wheelRight = new WheelView(context);
        wheelRight.setVisibleItems(5);
        wheelRight.setCyclic(false);

        // With WRAP_CONTENT widths, the weights 4 and 6 split the leftover row width, so the
        // province wheel gets 40% of it and the city wheel 60%.
        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 4);
        leftLp.gravity = Gravity.LEFT;
        leftLp.bottomMargin = 20;

        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 6);
        rightLp.gravity = Gravity.RIGHT;
        rightLp.bottomMargin = 20;

        llContent.addView(wheelLeft, leftLp);
        llContent.addView(wheelRight, rightLp);

        // Keeps the city wheel in step with the province wheel: moving to province index 2 loads
        // regionData.get(2).cityNameArray into the right wheel and puts it back on its first city.
        wheelLeft.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // regionData is only set once the query callback runs; an empty list gives nothing
                // to look up.
                if (regionData.isEmpty()) {
                    return;
                }
                if (newValue >= 0 && newValue < regionData.size()) {
                    RegionProvinceData province = regionData.get(newValue);

                    String[] cities = province.cityNameArray.toArray(new String[province.cityNameArray.size()]);
                    if (cities != null) {
                        wheelRight.setAdapter(new ArrayWheelAdapter<String>(
                                cities));
                        wheelRight.setCurrentItem(0);
                    }
                }
            }
        });
        wheelLeft.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });

        setButton(BUTTON_POSITIVE, "确定",
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming reads the current index of each wheel and maps it back into
                        // regionData and the province's city list.
                        int prositon = wheelLeft.getCurrentItem();
                        RegionProvinceData province = regionData == null ? null : regionData.get(prositon);
                        if (province != null) {
                            selectProvince = province.provinceName;
                            int citiesPosition = wheelRight.getCurrentItem();
                            ArrayList<String> cityArray = province.cityNameArray;
                            // If the province has no cities or the index is out of range,
                            // selectCity keeps the value it already held, such as the first city
                            // chosen at load time.
                            if (!cityArray.isEmpty() && citiesPosition >=0 && citiesPosition <cityArray.size()) {
                                selectCity = cityArray.get(citiesPosition);
                            }

                            if (listener != null) {
                                listener.onItemSelected(selectProvince, selectCity);
                            }

                        }
                        dialog.dismiss();
                    }
                });

        setView(llContent);
    }

    /**
     * Sends a "queryRegionData" message to "dbService" with the province query parameter, and
     * fills both wheels when the reply comes back.
     */
    private void loadRegionData() {
        FusionMessage message = new FusionMessage("dbService", "queryRegionData", new FusionCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                // The reply is cast straight to a list of RegionProvinceData; a null or empty
                // reply leaves both wheels without adapters.
                regionData = (ArrayList<RegionProvinceData>) message
                        .getResponseData();
                if (null != regionData && regionData.size() > 0) {
                    String[] provinces = new String[regionData.size()];
                    for (int i = 0; i < regionData.size(); i++) {
                        RegionProvinceData data = regionData.get(i);
                        // A null province entry leaves a null label at that index in the province
                        // array.
                        if (data != null) {
                            provinces[i] = data.provinceName;
                        }
                    }
                    
                    // The first province is preselected, so the city wheel and selectCity start
                    // from its cities, and a confirm without scrolling still reports a pair.
                    ArrayList<String> cities = regionData.get(0).cityNameArray;
                    
                    selectProvince = regionData.get(0).provinceName;
                    selectCity = cities.isEmpty() ? null : cities.get(0);

                    wheelLeft.setAdapter(new ArrayWheelAdapter<String>(provinces));

                    if (!cities.isEmpty()) {
                        String[] cityStrings = cities.toArray(new String[cities.size()]);
                        wheelRight.setAdapter(new ArrayWheelAdapter<String>(
                            cityStrings));
                    }
                }
            }

            // On failure nothing is loaded, and the wheels stay empty.
            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
            }
        });
        message.setParam(DatabaseConstants.MESSAGE_QUERY,
                DatabaseConstants.MESSAGE_QUERY_PROVINCE);
        FusionBus.getInstance(mContext).sendMessage(message);
    }

    public void setRegionSelectedListener(RegionItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the confirmed province name and city name; the city is null when the first province
     * has no cities and none was chosen since.
     */
    public interface RegionItemSelectedListener {
        public void onItemSelected(String province, String city);
    }

}
