package com.lorbelia.adapter;

import android.graphics.Bitmap;

/**
 * Holds a pet name paired with a portrait Bitmap. The no-argument constructor leaves both null
 * until the setters fill them.
 */
public class MyPet_Msg {
    private String pet_name;
    private Bitmap pet_portrait;

    public MyPet_Msg() {

    }

    public MyPet_Msg(String pet_name, Bitmap pet_portrait) {
        this.pet_name = pet_name;
        this.pet_portrait=pet_portrait;
    }

    public String getPet_name() {
        return pet_name;
    }

    public void setPet_name(String pet_name) {
        this.pet_name = pet_name;
    }

    public Bitmap getPet_portrait() {
        return pet_portrait;
    }

    public void setPet_portrait(Bitmap pet_portrait) {
        this.pet_portrait = pet_portrait;
    }
}
