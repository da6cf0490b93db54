/*
 * Response holder pairing a TagCode with the list of PetList entries it carries.
 */
package com.lorbelia.databean;

import java.util.List;

public class PetListBean {
    /**
     * TagCode : 0
     * petList : [{"categoryName":"爬行","weight":12,"birthday":"2015-01-01","nickName":"好狗","sex":0,"cateId":"369","id":11,"headImg":"_temp_1432885380.jpg"}]
     */
    public String TagCode;
    public List<PetList> petList;
}
