package com.fennolor.apps.restapi.RESTAPI.Users;

/**
 * One country of the registration lists: ISO code and display name (filled by
 * Utils.getCountry).
 */
public class CountryItem {
    public String countryCode;
    public String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
