/*
 * Serializable lottery data of a video. end_time and join_num are strings, and prize_list holds
 * its Prize entries.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频抽奖
 */
public class VideoLottery implements Serializable {
    public String end_time;   // 截止时间
    public String join_num;   // 参与人数
    public String note;       // 注意事项
    /**
     * A string flag: "1" once the lottery is drawn.
     */
    public String finish;
    public List<Prize> prize_list;
}
