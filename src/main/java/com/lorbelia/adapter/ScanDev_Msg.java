package com.lorbelia.adapter;

/**
 * One scanned device: name, MAC address (id), whether it is bound and to which pet.
 */
public class ScanDev_Msg {
    private String name;
    private String id;
    private boolean isbond;
    private String petName = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isbond() {
        return isbond;
    }

    public void setIsbond(boolean isbond) {
        this.isbond = isbond;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }
}
