/*
 * Plain holder for a tag code and a head image string.
 */
package com.lorbelia.databean;

public class UpdatePetBean
{
    public String TagCode;
    public String headImg;

}
