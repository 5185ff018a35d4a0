package com.evrovo.yyb.chinese.pointread.model.bean;

/**
 * The server's answer to a request for points: pointType "1" with the points added and the name
 * of what earned them, or another type when nothing was added.
 */
public class PointReadAddPointsInfo {

    private String pointType;
    private String point;
    private String pointName;

    public String getPointType() {
        return pointType;
    }

    public String getPoint() {
        return point;
    }

    public String getPointName() {
        return pointName;
    }
}
