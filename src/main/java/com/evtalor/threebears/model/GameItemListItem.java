/*
 * Plain holder of three string fields for one game list entry.
 */
package com.evtalor.threebears.model;

public class GameItemListItem {
      public String Title;
      public String fangwenrenshuString;
      public String feedrenshuString;
}
