/*
 * Pairs a UartService with a pet id string. Both are set in the constructor and can be replaced
 * through the setters.
 */
package com.lorbelia.adapter;

import com.lorbelia.activity.UartService;

/**
 * 宠物连接
 */
public class PetConnect {
    private UartService service;
    private String petid; //宠物的id

    public PetConnect(UartService service,String petid) {
        this.service=service;
        this.petid=petid;
    }

    public UartService getService() {
        return service;
    }

    public void setService(UartService service) {
        this.service = service;
    }

    public String getPetid() {
        return petid;
    }

    public void setPetid(String petid) {
        this.petid = petid;
    }
}
