/*
 * Builds the CREATE TABLE IF NOT EXISTS statement for one of four local tables: sport records,
 * sleep records, pet records and messages. The table is picked by the integer code getSql receives
 * from TableName. Each statement is put together by appending fixed column definitions to a
 * StringBuilder, and the table names and the device address column name come from TableName
 * constants. Nothing here touches a database; callers run the returned SQL themselves.
 */
package com.lorbelia.databean;

/**
 * 类的功能描述 数据表
 */
public class SqlString
{

    /**
     * Holds 10, while the message table's code in TableName is 4; getSql matches only TableName's
     * codes 1 to 4.
     */
    public final static int message = 10;

    /**
     * Any code outside 1 to 4, such as 0 or 10, falls through the switch and returns an empty
     * string. Because of IF NOT EXISTS, running a returned statement on a database that already
     * has that table changes nothing.
     */
    public static String getSql(int type)
    {
        StringBuilder sb_tbl = new StringBuilder();
        switch (type)
        {
        case TableName.sportData:
            sb_tbl.append("CREATE TABLE IF NOT EXISTS ");
            sb_tbl.append(TableName.sportDataName + "(");
            sb_tbl.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb_tbl.append("PetID String,");
            sb_tbl.append("sportDate String,");
            sb_tbl.append("offset int,");
            sb_tbl.append("stepCount int,");
            sb_tbl.append("activeTime int,");
            sb_tbl.append("calory int,");
            sb_tbl.append("distance int,");
            sb_tbl.append("mode int");
            sb_tbl.append(")");
            break;

        case TableName.sleepData:
            sb_tbl.append("CREATE TABLE IF NOT EXISTS ");
            sb_tbl.append(TableName.sleepDataName + "(");
            sb_tbl.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb_tbl.append("PetID String,");
            sb_tbl.append("Date String,");
            sb_tbl.append("Minutes String,");
            sb_tbl.append("Mode int");
            sb_tbl.append(")");
            break;

        case TableName.petData:
            sb_tbl.append("CREATE TABLE IF NOT EXISTS ");
            sb_tbl.append(TableName.petDataName + "(");
            sb_tbl.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb_tbl.append("UserID String,");
            sb_tbl.append("PetID String,");
            sb_tbl.append("PetName String,");
            sb_tbl.append("PetType String,");
            sb_tbl.append("PetWeight String,");
            sb_tbl.append("PetHeadImg String,");
            sb_tbl.append("PetSex int,");
            sb_tbl.append("PetBirthday String,");
            sb_tbl.append("PetDevName String,");
            sb_tbl.append("PetState String,");
            // The last pet column takes its name from TableName.ADDRESS, so it is PetDevAddress,
            // and code using that constant refers to the same column.
            sb_tbl.append(TableName.ADDRESS + " String");
            sb_tbl.append(")");


            break;
        case TableName.message:
            sb_tbl.append("CREATE TABLE IF NOT EXISTS ");
            sb_tbl.append(TableName.messageName + "(");
            // The message table names its key _id, unlike the ID key of the other three tables.
            sb_tbl.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sb_tbl.append("messageContext String,");
            sb_tbl.append("message_id String,");
            sb_tbl.append("messagetime String,");
            sb_tbl.append("messageuserflag String,");
            sb_tbl.append("messageuserid String");
            sb_tbl.append(")");

            break;
        }
        return sb_tbl.toString();
    }


}
