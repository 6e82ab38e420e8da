package com.fennolor.apps.restapi.RESTAPI.Products;

/**
 * A product registration as the registration screens fill it and ProductsManager sends it.
 */
public class Products {
    public int id;
    public int productId;
    public String serialNumber;
    public String dateOfPurchase;
    public String SKU;
    public String country;
    public String email;
    public String operatingSystem;
    public String regSource;
}
