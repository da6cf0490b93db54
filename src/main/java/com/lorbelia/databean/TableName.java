/*
 * Defines the table codes 1 to 4 that SqlString.getSql switches on, the matching table names, and
 * the pet table's device address column name.
 */
package com.lorbelia.databean;

/**
 * 数据表名
 */
public class TableName
{
    public final static int sportData = 1,
            sleepData = 2,
            petData = 3,
    message = 4;
    public final static String
            sportDataName = "sportData",
            sleepDataName = "sleepData",
            petDataName = "petData",
            messageName = "messagetablename",
            ADDRESS = "PetDevAddress";
}
