package com.evrovo.yyb.main.find.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A word's entry in the JinShan dictionary: the word and its readings, each with phonetics,
 * audio and meanings by part of speech.
 */
public class JinShanTranslationBean {

    @SerializedName("word_name")
    private String wordName;

    private List<SymbolsBean> symbols;

    public String getWordName() {
        return wordName;
    }

    public List<SymbolsBean> getSymbols() {
        return symbols;
    }

    /**
     * One reading: British and American phonetics and audio URLs, and the meanings.
     */
    public static class SymbolsBean {

        @SerializedName("ph_en")
        private String phEn;

        @SerializedName("ph_am")
        private String phAm;

        @SerializedName("ph_en_mp3")
        private String phEnMp3;

        @SerializedName("ph_am_mp3")
        private String phAmMp3;

        private List<PartsBean> parts;

        public String getPhEn() {
            return phEn;
        }

        public String getPhAm() {
            return phAm;
        }

        public String getPhEnMp3() {
            return phEnMp3;
        }

        public String getPhAmMp3() {
            return phAmMp3;
        }

        public List<PartsBean> getParts() {
            return parts;
        }
    }

    /**
     * The meanings of one part of speech, such as "n." with ["苹果"].
     */
    public static class PartsBean {

        private String part;

        private List<String> means;

        public String getPart() {
            return part;
        }

        public List<String> getMeans() {
            return means;
        }
    }
}
