/*
 * Exposes two Game lists, recom and game_list, through getters only, and each stays null unless
 * filled.
 */
package com.evtalor.threebears.model.resp;

import java.util.List;

public class GameRecommendation {
    private List<Game> recom;
    private List<Game> game_list;

    public List<Game> getRecom() {
        return recom;
    }

    public List<Game> getGameList() {
        return game_list;
    }
}
