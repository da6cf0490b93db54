/*
 * Plain holder for nickname, sex, picture and tag code strings.
 */
package com.lorbelia.databean;

public class UserInfoBean
{

    public String nickName;
    public String sex;
    public String userpic;
    public String TagCode;
}
