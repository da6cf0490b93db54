/*
 * Response holder for pet categories. Each CateList entry points to its parent through superId, so
 * the flat list forms a tree. In the sample, top-level entries carry superId "0", and deeper
 * entries name another entry's id.
 */
package com.lorbelia.databean;

import java.util.List;

public class PetTypeBean {
    /**
     * TagCode : 0
     * cateList : [{"categoryName":"猫","superId":"0","id":"368","categoryImg":null},{"categoryName":"狗","superId":"0","id":"369","categoryImg":null},{"categoryName":"兔子","superId":"0","id":"370","categoryImg":null},{"categoryName":"爬行","superId":"0","id":"371","categoryImg":null},{"categoryName":"鸟","superId":"0","id":"372","categoryImg":null},{"categoryName":"其他","superId":"0","id":"373","categoryImg":null},{"categoryName":"Persion","superId":"371","id":"375","categoryImg":null},{"categoryName":"Dog","superId":"375","id":"376","categoryImg":null},{"categoryName":"other","superId":"377","id":"378","categoryImg":null},{"categoryName":"Dog","superId":"378","id":"386","categoryImg":null},{"categoryName":"other","superId":"379","id":"380","categoryImg":null},{"categoryName":"other","superId":"379","id":"383","categoryImg":null},{"categoryName":"other","superId":"383","id":"385","categoryImg":null},{"categoryName":"other","superId":"385","id":"387","categoryImg":null},{"categoryName":"test","superId":"384","id":"390","categoryImg":"S_1432885140581.jpg"}]
     */
    public String TagCode;
    public List<CateList> cateList;

    /**
     * A non-static inner class, so each instance is tied to an enclosing PetTypeBean.
     */
    public class CateList {
        /**
         * categoryName : other
         * superId : 385
         * id : 387
         * categoryImg : null
         */
        public String categoryName;
        public String superId;
        public String id;
        public String categoryImg;

        public String getId() {
            return id;
        }
        /**
         * Returns the whole categoryName, not a single letter, so anything sorting by this value
         * sorts by the full name.
         */
        public String getSortLetters() {
            return categoryName;
        }
    }
}
