/*
 * Parses the address asset on the background thread into an ordered map from province to city to
 * county list, and remembers the starting names passed to execute. On the main thread
 * onPostExecute opens three pickers in a chain: each pick callback looks up the next level in the
 * shared map and opens the next picker, and only the last one reports to the listener.
 */
package com.tw.soldeno.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.b.d;

import com.tw.soldeno.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the address data off the main thread, then lets the user pick a province, a city and a
 * county, one picker after another, each opening at the name given to execute(province, city,
 * county) when it is in the list (else at the first entry). The three names, run together as in
 * "上海市上海市黄浦区", go to AddressPickListener.chooseProvince. Cancelling a step reports nothing.
 *
 * The data is assets/address.txt: one line per city, "province city county county ...", split by
 * spaces.
 */
public class AddressPickerTask extends AsyncTask<String, Void, Map<String, Map<String, List<String>>>> {

    public interface AddressPickListener {
        void chooseProvince(String address);
    }

    private static final String TAG = AddressPickerTask.class.getSimpleName();
    private static final String ADDRESS_FILE = "address.txt";

    private Activity activity;
    /**
     * The screen's area text: the pickers show names in its colour. The picked address reaches it
     * through the listener.
     */
    private TextView areaView;
    private AddressPickListener listener;
    /**
     * Left as "" when execute gets fewer names; such a name is in no list, so that picker opens at
     * index 0.
     */
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCounty = "";

    public AddressPickerTask(Activity activity, TextView areaView, AddressPickListener listener) {
        this.activity = activity;
        this.areaView = areaView;
        this.listener = listener;
    }

    @Override
    protected Map<String, Map<String, List<String>>> doInBackground(String... names) {
        // Written on the background thread and read in onPostExecute; AsyncTask runs that only
        // after doInBackground returns.
        if (names.length > 0) {
            selectedProvince = names[0];
        }
        if (names.length > 1) {
            selectedCity = names[1];
        }
        if (names.length > 2) {
            selectedCounty = names[2];
        }
        Map<String, Map<String, List<String>>> provinces = new LinkedHashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(ADDRESS_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: a line "P C X Y" gives province P, city C and counties [X, Y]; a line
                // with fewer than three parts, such as a blank one, is skipped.
                String[] parts = line.trim().split("\\s+");
                if (parts.length < 3) {
                    continue;
                }
                Map<String, List<String>> cities = provinces.get(parts[0]);
                if (cities == null) {
                    cities = new LinkedHashMap<>();
                    provinces.put(parts[0], cities);
                }
                List<String> counties = new ArrayList<>();
                for (int i = 2; i < parts.length; i++) {
                    counties.add(parts[i]);
                }
                // A repeated province adds to its existing city map; a repeated city under it
                // replaces the earlier county list but keeps its first position.
                cities.put(parts[1], counties);
            }
        } catch (IOException e) {
            Logger.e(TAG, "address data not loaded.", e);
            // Null tells onPostExecute the read failed; it shows the same toast as for a file with
            // no usable lines.
            return null;
        } finally {
            if (reader != null) {
                // A failure to close is swallowed so it cannot change the returned result.
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return provinces;
    }

    @Override
    protected void onPostExecute(final Map<String, Map<String, List<String>>> provinces) {
        if (provinces == null || provinces.isEmpty()) {
            Toast.makeText(activity, "数据初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        pick(new ArrayList<>(provinces.keySet()), selectedProvince, new d.a() {
            @Override
            public void onItemPicked(int index, final String province) {
                // Each lookup uses the picked name, so the chain relies on the picker handing back
                // one of the names it was given.
                final Map<String, List<String>> cities = provinces.get(province);
                pick(new ArrayList<>(cities.keySet()), selectedCity, new d.a() {
                    @Override
                    public void onItemPicked(int index, final String city) {
                        pick(cities.get(city), selectedCounty, new d.a() {
                            @Override
                            public void onItemPicked(int index, String county) {
                                listener.chooseProvince(province + city + county);
                            }
                        });
                    }
                });
            }
        });
    }

    private void pick(List<String> names, String selected, d.a onPicked) {
        d picker = new d(activity, names.toArray(new String[names.size()]));
        // indexOf gives -1 for a name not in the list, and max turns that into 0.
        picker.setSelectedIndex(Math.max(0, names.indexOf(selected)));
        picker.setOffset(2);
        picker.setTextSize(19);
        // The line colour comes from R.color.green; the text colour copies areaView's colour at
        // the moment the picker opens.
        picker.setLineColor(activity.getResources().getColor(R.color.green));
        picker.setTextColor(areaView.getCurrentTextColor());
        picker.setOnItemPickListener(onPicked);
        picker.show();
    }
}
