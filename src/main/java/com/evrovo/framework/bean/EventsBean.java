/*
 * Holds analytics study records. KvBean is a plain bean of eighteen string fields, each with a
 * getter and a setter. Every value, the times and ids included, travels as text, and any field
 * left unset stays null.
 */
package com.evrovo.framework.bean;

/**
 * A study record of the app's analytics.
 */
public class EventsBean {

    /**
     * One study event: what was studied, where in the app and for how long. It is kept as JSON
     * through Utils.saveActionData.
     */
    public static class KvBean {

        /**
         * The catalog fields are set one by one, and nothing in the bean ties catalogId to
         * catalogName. A caller that changes one should set the other too.
         */
        private String catalog;
        private String catalogId;
        private String catalogName;
        private String columnName;
        /**
         * columnId is declared beside columnName, but its accessors sit at the end of the class.
         */
        private String columnId;
        private String subject;
        private String content;
        private String contentId;
        private String action;
        /**
         * Accessed through getcType and setcType, which keep the lowercase c.
         */
        private String cType;
        private String en;
        private String enTime;
        /**
         * bookVersion, grade and fascicule share their names with the version, grade and fascicule
         * of BookInfoItem. A caller filling them has to copy each one across itself.
         */
        private String bookVersion;
        private String grade;
        private String fascicule;
        /**
         * beginTime, endTime and studyTime are held as strings like every other field. Any
         * arithmetic on them, such as a study length from the begin and end, needs parsing by the
         * caller.
         */
        private String beginTime;
        private String endTime;
        private String studyTime;

        public String getCatalog() {
            return catalog;
        }

        public void setCatalog(String catalog) {
            this.catalog = catalog;
        }

        public String getCatalogId() {
            return catalogId;
        }

        public void setCatalogId(String catalogId) {
            this.catalogId = catalogId;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public void setCatalogName(String catalogName) {
            this.catalogName = catalogName;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getcType() {
            return cType;
        }

        public void setcType(String cType) {
            this.cType = cType;
        }

        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public String getEnTime() {
            return enTime;
        }

        public void setEnTime(String enTime) {
            this.enTime = enTime;
        }

        public String getBookVersion() {
            return bookVersion;
        }

        public void setBookVersion(String bookVersion) {
            this.bookVersion = bookVersion;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getFascicule() {
            return fascicule;
        }

        public void setFascicule(String fascicule) {
            this.fascicule = fascicule;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStudyTime() {
            return studyTime;
        }

        public void setStudyTime(String studyTime) {
            this.studyTime = studyTime;
        }

        public String getColumnId() {
            return columnId;
        }

        public void setColumnId(String columnId) {
            this.columnId = columnId;
        }
    }
}
