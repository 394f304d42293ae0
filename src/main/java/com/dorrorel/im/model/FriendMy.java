/*
 * Serializable bundle of Friend entries with public string fields for date, row number, month and
 * day; every field starts null.
 */
package com.dorrorel.im.model;

import java.io.Serializable;
import java.util.List;

public class FriendMy implements Serializable {

    public List<Friend> date;

    public String dDate;

    public String RowNumber;
    public String  month;
    public String day;
}
