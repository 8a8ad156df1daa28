/*
 * Purchase record of the Ali engine, filled by Gson from the JSON stored in preferences;
 * AliTts.getBuyInfo accepts it only when device_id, model and brand equal the current device's
 * values.
 */
package com.soltenor.ytnovel.tts.ali;

import java.io.Serializable;

public class ModelBuyInfo implements Serializable {

    private String board;
    private String brand;
    private String device;
    /**
     * Gson maps JSON keys to field names as written, so renaming this field would stop it being
     * read.
     */
    private String device_id;
    private String hardware;
    private String manufacturer;
    private String model;
    private String product;

    public String getBoard() {
        return board;
    }

    public String getBrand() {
        return brand;
    }

    public String getDevice() {
        return device;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getHardware() {
        return hardware;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getProduct() {
        return product;
    }
}
