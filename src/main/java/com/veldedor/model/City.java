/*
 * Holds a city read by Gson: its id, name and nick name. nickName starts empty rather than null,
 * but an explicit JSON null for city_nick_name still replaces it with null.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("city_name")
    private String cityName;


    @Expose
    @SerializedName("city_nick_name")
    private String nickName = "";

    /**
     * Getter for property 'nickName'.
     *
     * @return Value for property 'nickName'.
     */
    public String getNickName() {
        return nickName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getId() {
        return id;
    }

}
