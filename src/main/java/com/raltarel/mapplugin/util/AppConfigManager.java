package com.raltarel.mapplugin.util;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.raltarel.mapplugin.model.AssetsInitDataModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the library's init data for an app client from the app's assets, "<client>.json", and
 * keeps its fields for the store screens.
 */
public class AppConfigManager {

    public static AssetsInitDataModel.Fields mAppConfigFields;

    public AppConfigManager(Context context, String appClient) {
        try {
            InputStream in = context.getAssets().open(appClient + ".json");
            try {
                AssetsInitDataModel initData = new ObjectMapper().readValue(in, AssetsInitDataModel.class);
                mAppConfigFields = initData.getFields();
                // map_pin names a drawable of the app
                mAppConfigFields.setMapPinResourceId(context.getResources().getIdentifier(
                        mAppConfigFields.getMapPinName(), "drawable", context.getPackageName()));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("AppConfigManager", "Cannot read the init data of " + appClient, e);
        }
    }
}
