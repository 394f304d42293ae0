/*
 * Stand-in for com.mrwujay.cascade.activity.BaseCityActivity of the cascade city picker (not served
 * by a registry). As the app uses it, it is the app's BaseFragmentActivity plus the province ->
 * city -> district data, read by initProvinceDatas() from assets/province_data.xml:
 * <root><province name><city name><district name zipcode/>...</city>...</province>...</root>.
 */
package com.mrwujay.cascade.activity;

import android.util.Log;
import android.util.Xml;

import com.dorrorel.im.base.BaseFragmentActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCityActivity extends BaseFragmentActivity {

    /** All provinces, in file order. */
    protected String[] mProvinceDatas;
    /** Province -> its cities. */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /** City -> its districts. */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /** District -> its zip code. */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";

    /**
     * Fills the arrays and maps from the asset, and sets the current names to the first province,
     * its first city and that city's first district.
     */
    protected void initProvinceDatas() {
        List<String> provinces = new ArrayList<String>();
        List<String> cities = new ArrayList<String>();
        List<String> districts = new ArrayList<String>();
        String province = null;
        String city = null;
        InputStream input = null;
        try {
            input = getAssets().open("province_data.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("province".equals(tag)) {
                        province = parser.getAttributeValue(null, "name");
                        cities.clear();
                    } else if ("city".equals(tag)) {
                        city = parser.getAttributeValue(null, "name");
                        districts.clear();
                    } else if ("district".equals(tag)) {
                        String district = parser.getAttributeValue(null, "name");
                        districts.add(district);
                        mZipcodeDatasMap.put(district, parser.getAttributeValue(null, "zipcode"));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("city".equals(tag)) {
                        cities.add(city);
                        mDistrictDatasMap.put(city, districts.toArray(new String[districts.size()]));
                    } else if ("province".equals(tag)) {
                        provinces.add(province);
                        mCitisDatasMap.put(province, cities.toArray(new String[cities.size()]));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("BaseCityActivity", "province_data.xml: " + e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
        mProvinceDatas = provinces.toArray(new String[provinces.size()]);
        if (mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[0];
            String[] firstCities = mCitisDatasMap.get(mCurrentProviceName);
            if (firstCities.length > 0) {
                mCurrentCityName = firstCities[0];
                String[] firstDistricts = mDistrictDatasMap.get(mCurrentCityName);
                if (firstDistricts.length > 0) {
                    mCurrentDistrictName = firstDistricts[0];
                    mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
                }
            }
        }
    }
}
