package com.fennolor.apps.restapi.RESTAPI.Products;

import java.io.Serializable;

/**
 * A product the signed-in user registered. Dates come as yyyy-MM-ddTHH:mm:ss....
 */
public class ResponseRegisteredProduct implements Serializable {
    public String productName;
    public String serialNumber;
    public String country;
    public String dateRegistered;
    public String warrantyUntil;
}
