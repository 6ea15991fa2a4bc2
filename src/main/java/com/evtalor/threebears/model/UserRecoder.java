/*
 * Maps each login record to a row of the table tb_user_recoder through ORMLite annotations.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_user_recoder")
public class UserRecoder {

    /**
     * ORMLite lets the database assign this key on insert and writes the new value back into the
     * field after a create.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Naming the column explicitly keeps the stored column fixed even if the Java field is
     * renamed, and each column below does the same.
     */
    @DatabaseField(columnName = "userName")
    public String userName;

    @DatabaseField(columnName = "passWord")
    public String passWord;

    @DatabaseField(columnName = "thirdLoginId")
    public String thirdLoginId;

    @DatabaseField(columnName = "loginType")
    public int loginType;

    @DatabaseField(columnName = "defaultUser")
    public boolean defaultUser;

    @DatabaseField(columnName = "logout")
    public boolean logout;

    @DatabaseField(columnName = "content")
    public String content;
}
