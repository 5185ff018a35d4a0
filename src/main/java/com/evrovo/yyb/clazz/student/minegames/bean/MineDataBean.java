package com.evrovo.yyb.clazz.student.minegames.bean;

/**
 * A mine clearing as the server hands it: its weak items and the earlier results, each a JSON
 * text of a WordMineDataBean list.
 */
public class MineDataBean {

    private String weakData;
    private String weakProData;

    public String getWeakData() {
        return weakData;
    }

    public String getWeakProData() {
        return weakProData;
    }
}
