/*
 * Holds startup configuration read from JSON: a client string and a nested Fields block. Fields
 * takes the map pin name, reference number, server API key, search query and font from JSON. Its
 * place list, map pin resource id and font size are marked JsonIgnore, so reading never fills them
 * and they stay null or zero until code sets them.
 */
package com.raltarel.mapplugin.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AssetsInitDataModel {

    /**
     * Null top-level values, including a missing fields block, are left out when this object is
     * written.
     */
    @JsonProperty("app_client")
    private String mAppClient;

    @JsonProperty("fields")
    private Fields mFields;


    /**
     * @return app_client
     */
    public String getAppClient() {
        return mAppClient;
    }

    /**
     * @param appClient The app_client
     */
    public void setAppClient(String appClient) {
        this.mAppClient = appClient;
    }

    /**
     * @return fields
     */
    public Fields getFields() {
        return mFields;
    }

    /**
     * @param fields The fields
     */
    public void setFields(Fields fields) {
        this.mFields = fields;
    }

    /**
     * Static, so Jackson can create it on its own without an outer instance.
     */
    public static class Fields {
        @JsonProperty("map_pin")
        private String mMapPinName;


        @JsonProperty("reference_number")
        private String mReferenceNumber;

        @JsonProperty("server_api_key")
        private String mServerApiKey;

        @JsonProperty("search_query")
        private String mSearchQuery;

        /**
         * Filled only by code, through the setter or direct access to this public field.
         */
        @JsonIgnore
        public List<PlaceModel> mPlacesListModel;

        @JsonProperty("font")
        private String mFont;

        /**
         * Stays 0 until setMapPinResourceId is called, since the JSON carries only the pin name.
         */
        @JsonIgnore
        private int mMapPinResourceId;

        /**
         * Also never read from JSON; 0 until setFontSize is called.
         */
        @JsonIgnore
        public int mFontSize;

        public String getFont() {
            return mFont;
        }

        public void setFont(String font) {
            this.mFont = font;
        }

        public String getMapPinName() {
            return mMapPinName;
        }

        public void setMapPinName(String mapPinName) {
            this.mMapPinName = mapPinName;
        }

        public String getReferenceNumber() {
            return mReferenceNumber;
        }

        public void setReferenceNumber(String referenceNumber) {
            this.mReferenceNumber = referenceNumber;
        }

        public String getServerApiKey() {
            return mServerApiKey;
        }

        public void setServerApiKey(String serverApiKey) {
            this.mServerApiKey = serverApiKey;
        }

        public String getSearchQuery() {
            return mSearchQuery;
        }

        public void setSearchQuery(String searchQuery) {
            this.mSearchQuery = searchQuery;
        }

        public int getMapPinResourceId() {
            return mMapPinResourceId;
        }

        public void setMapPinResourceId(int mapPinResourceId) {
            this.mMapPinResourceId = mapPinResourceId;
        }

        public int getFontSize() {
            return mFontSize;
        }

        public void setFontSize(int fontSize) {
            this.mFontSize = fontSize;
        }

        public List<PlaceModel> getPlacesListModel() {
            return mPlacesListModel;
        }

        public void setPlacesListModel(List<PlaceModel> placesListModel) {
            this.mPlacesListModel = placesListModel;
        }
    }
}
