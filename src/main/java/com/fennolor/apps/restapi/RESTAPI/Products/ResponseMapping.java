package com.fennolor.apps.restapi.RESTAPI.Products;

/**
 * One entry of the product catalogue: the product a model number belongs to.
 */
public class ResponseMapping {
    public String productId;
    public String masterProductId;
    public String productName;
    public String modelNumber;
    public String sku;
}
