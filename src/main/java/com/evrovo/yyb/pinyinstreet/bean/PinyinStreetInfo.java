/*
 * Holds the street's list of games as parsed from the server's JSON. Each ListEntity can also be
 * written into a Parcel to hand one game to its page. Its four strings are written and read in one
 * fixed order: id, name, gameFlag, gameUrl.
 */
package com.evrovo.yyb.pinyinstreet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The pinyin street: its games, in order.
 */
public class PinyinStreetInfo {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * One game of the street, handed to its game page.
     */
    public static class ListEntity implements Parcelable {

        private String id;
        private String name;
        /**
         * "0" while the learner has not finished the game.
         */
        private String gameFlag;
        /**
         * The address of the game's web page.
         */
        private String gameUrl;

        /**
         * This no-argument constructor lets a JSON parser such as fastjson build the entries and
         * then fill their fields through the setters.
         */
        public ListEntity() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A new field must be
         * added at the same place on both sides, or every later field receives the wrong string.
         */
        protected ListEntity(Parcel in) {
            id = in.readString();
            name = in.readString();
            gameFlag = in.readString();
            gameUrl = in.readString();
        }

        public static final Creator<ListEntity> CREATOR = new Creator<ListEntity>() {
            @Override
            public ListEntity createFromParcel(Parcel in) {
                return new ListEntity(in);
            }

            @Override
            public ListEntity[] newArray(int size) {
                return new ListEntity[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(gameFlag);
            dest.writeString(gameUrl);
        }

        @Override
        public int describeContents() {
            // 0 means the written contents hold no file descriptors.
            return 0;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGameFlag() {
            return gameFlag;
        }

        public void setGameFlag(String gameFlag) {
            this.gameFlag = gameFlag;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public void setGameUrl(String gameUrl) {
            this.gameUrl = gameUrl;
        }
    }
}
