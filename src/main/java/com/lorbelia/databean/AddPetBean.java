package com.lorbelia.databean;

/**
 * 添加宠物
 */
public class AddPetBean {
    /**
     * headImg : W_1426404576484.jpg
     * TagCode : 0
     * id : 12
     */
    public String headImg;
    public String TagCode;
    public String id;
}
