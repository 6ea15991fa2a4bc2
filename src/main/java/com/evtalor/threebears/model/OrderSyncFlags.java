/*
 * Two boolean columns, isSynServer and isNetworkOrder, which ORMLite maps with the BOOLEAN data
 * type for storage.
 */
package com.evtalor.threebears.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class OrderSyncFlags{
    @DatabaseField(columnName = "isSynServer",dataType = DataType.BOOLEAN)
    public boolean isSynServer;
    @DatabaseField(columnName = "isNetworkOrder",dataType = DataType.BOOLEAN)
    public boolean isNetworkOrder;

}
