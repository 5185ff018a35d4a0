package com.evrovo.framework.bean;

/**
 * The learner's study events, kept on the device as JSON and sent to the server later.
 */
public class EventsBean {

    /**
     * One event: what was studied, when and how long. All values are text.
     */
    public static class KvBean {

        private String subject;
        private String catalog;
        private String catalogId;
        private String catalogName;
        private String columnId;
        private String columnName;
        private String content;
        private String contentId;
        private String action;
        private String cType;
        private String bookVersion;
        private String grade;
        private String fascicule;
        private String en;
        private String enTime;
        private String beginTime;
        private String endTime;
        private String studyTime;

        /**
         * The subject: english, chinese.
         */
        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * The kind of study feature.
         */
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

        public String getColumnId() {
            return columnId;
        }

        public void setColumnId(String columnId) {
            this.columnId = columnId;
        }

        /**
         * The app column the feature sits in.
         */
        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        /**
         * The title of what was studied.
         */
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

        /**
         * "1" for studying.
         */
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

        /**
         * The textbook's version.
         */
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

        /**
         * The term of the textbook.
         */
        public String getFascicule() {
            return fascicule;
        }

        public void setFascicule(String fascicule) {
            this.fascicule = fascicule;
        }

        /**
         * The event's name, such as "study".
         */
        public String getEn() {
            return en;
        }

        public void setEn(String en) {
            this.en = en;
        }

        /**
         * The event's time in ms.
         */
        public String getEnTime() {
            return enTime;
        }

        public void setEnTime(String enTime) {
            this.enTime = enTime;
        }

        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * Whole seconds of study.
         */
        public String getStudyTime() {
            return studyTime;
        }

        public void setStudyTime(String studyTime) {
            this.studyTime = studyTime;
        }
    }
}
