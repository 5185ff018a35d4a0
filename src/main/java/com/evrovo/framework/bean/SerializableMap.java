package com.evrovo.framework.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A string map that can travel in an Intent or a Bundle as a Serializable, such as the parameters
 * of a web page to open.
 */
public class SerializableMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
