/*
 * Groups the OrderItem entries of one game, with a page counter that starts at 1, a looping flag
 * and a nested listOrders list of OrderItem lists.
 */
package com.evtalor.threebears.model;

import com.evtalor.threebears.util.AppUtils;

import java.util.Collection;
import java.util.List;

public class Subscribe {
    public String game_title;
    public String game_id;
    public List<OrderItem> order_list;
    public int page = 1;
    // 是否是无限轮播列表
    public boolean isLooper;
    public List<List<OrderItem>> listOrders;

    /**
     * listOrders is printed through AppUtils.collectionToString after a raw Collection cast, while
     * order_list relies on the list's own toString.
     */
    @Override
    public String toString() {
        return "Subscribe{" +
                "game_title='" + game_title + '\'' +
                ", game_id='" + game_id + '\'' +
                ", order_list=" + order_list +
                ", page=" + page +
                ", isLooper=" + isLooper +
                ", listOrders=" + AppUtils.collectionToString((Collection) listOrders) +
                '}';
    }
}
