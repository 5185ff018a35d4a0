package com.evrovo.framework.network.api;

import com.evrovo.framework.bean.BaseCallModelItem;
import com.google.gson.JsonElement;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Both calls carry the url_name:newhost header and exchange raw JSON; the token request sends
     * no body.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/hk/ptlistphonemedataxunfei")
    Call<JSONObject> queryIflytekPhonemeInfo(@Body RequestBody requestBody);

    @Headers({"url_name:newhost"})
    @POST("/api-hub/api/hub/v50/xunfei/gettoken")
    Call<JSONObject> queryIflytekToken();

    /**
     * The system settings (SysSetItem) that the app keeps in GloableParams' base constants.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/system/v50/getsysset")
    Call<JSONObject> querySysSet();

    /**
     * The English page's grid resources of one grid; the body is {"type": the grid's view type}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/english/v50/segment/gridresource")
    Call<JSONObject> queryEnglishGridResource(@Body RequestBody requestBody);

    /**
     * The JinShan dictionary's entry of a word; the body is {"w": word}. data is null for a word
     * it does not know.
     */
    @Headers({"url_name:jinshan"})
    @POST("/api/dictionary.php")
    Call<BaseCallModelItem<JsonElement>> queryJinShanWord(@Body RequestBody requestBody);

    /**
     * Baidu's translation of a sentence; the body is {"q": text, "from": "auto", "to": language}.
     * data is null for a text it cannot translate.
     */
    @Headers({"url_name:baidu"})
    @POST("/api/trans/vip/translate")
    Call<BaseCallModelItem<JsonElement>> queryBaiduTranslation(@Body RequestBody requestBody);

    /**
     * The pinyin street's games; the body is {"userId"}. data is {"list": [game, ...]}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/pinyinstreet/streetlist")
    Call<BaseCallModelItem<JsonElement>> queryPinyinStreetList(@Body RequestBody requestBody);

    /**
     * Records the learner's progress in a pinyin street game; the body is {"userId", "type",
     * "streetId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/pinyinstreet/savestreetuserrecord")
    Call<BaseCallModelItem<JsonElement>> saveStreetUserRecord(@Body RequestBody requestBody);

    /**
     * Checks the user in for the day; the body is {"userId"}. data is {"signedBefore": true when
     * already checked in today, "added": points given now, "points": the user's points}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/point/v50/sign/usersign")
    Call<BaseCallModelItem<JsonElement>> userSign(@Body RequestBody requestBody);

    /**
     * The lines of an oral unit; the body is {"parentId", "chapterNo", "isRecite", "chapterPage"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/oralunit/detaillist")
    Call<BaseCallModelItem<JsonElement>> queryOralunitDetailList(@Body RequestBody requestBody);

    /**
     * Saves a dialogue's uploaded recordings as one record; the body is the list of
     * UploadRecordItem, data {"recordId"} the record's id.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/oralunit/addrecord")
    Call<BaseCallModelItem<JsonElement>> addOralunitRecord(@Body RequestBody requestBody);

    /**
     * Submits a finished role play (SpeechSubmitBean); data is "true" when it passed.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/talk/talkresult")
    Call<BaseCallModelItem<JsonElement>> submitTalkResult(@Body RequestBody requestBody);

    /**
     * The exam read-aloud question: its passage ("title"), the passage's recording ("audioUrl"),
     * "id", "typeName", the seconds allowed per answer ("speechTime") and the answer sentences
     * ("questionOptionList").
     */
    @Headers({"url_name:newhost"})
    @POST("/api/exam/v50/question/readaloud")
    Call<JSONObject> queryReadAloudQuestion();

    /**
     * The paragraphs of a Chinese point-read text with the learner's saved results; the body is
     * {"userId", "moduleUnitConfigId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/pointread/paragraphlist")
    Call<BaseCallModelItem<JsonElement>> queryChinesePointReadParagraphs(@Body RequestBody requestBody);

    /**
     * Saves the learner's result of one point-read paragraph.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/pointread/saveresult")
    Call<BaseCallModelItem<JsonElement>> saveChinesePointReadResult(@Body RequestBody requestBody);

    /**
     * Points for a good point-read result; the body is {"userId", "moduleUnitConfigId", "code"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/pointread/addpoints")
    Call<BaseCallModelItem<JsonElement>> addChinesePointReadPoints(@Body RequestBody requestBody);

    /**
     * Stores a file on the file server; the body is {"type", "name", "data": the file in Base64},
     * data {"url"} its address.
     */
    @Headers({"url_name:oss"})
    @POST("/oss/upload")
    Call<BaseCallModelItem<JsonElement>> ossUpload(@Body RequestBody requestBody);

    /**
     * One recitation item of a textbook unit; the body is {"id"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/recite/textreciteinfo")
    Call<BaseCallModelItem<JsonElement>> queryTextReciteInfo(@Body RequestBody requestBody);

    /**
     * Submits the scores of a recitation; the body is {"id", "mp3Url", "fluency", "integrity",
     * "accuracy", "overall"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/recite/submitreciteresult")
    Call<BaseCallModelItem<JsonElement>> submitReciteResult(@Body RequestBody requestBody);

    /**
     * A Chinese text to recite with the learner's saved results; the body is {"userId",
     * "moduleUnitConfigId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/recite/text")
    Call<BaseCallModelItem<JsonElement>> queryChineseReciteText(@Body RequestBody requestBody);

    /**
     * Saves the learner's result of a textbook passage.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/recite/saveuserresult")
    Call<BaseCallModelItem<JsonElement>> saveReciteUserResult(@Body RequestBody requestBody);

    /**
     * Saves the learner's result of a passage of a classic-reading chapter or a free point-read.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/chinese/v50/recite/saveuserresult2")
    Call<BaseCallModelItem<JsonElement>> saveReciteUserResult2(@Body RequestBody requestBody);

    /**
     * The questions of a homework (QuestionItem list); the body is {"homeworkId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/homework/v50/questionlist")
    Call<BaseCallModelItem<JsonElement>> queryHomeworkQuestionList(@Body RequestBody requestBody);

    /**
     * Hands in the answers of a homework; the body is {"homeworkId", "answers": [...]}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/homework/v50/submit")
    Call<BaseCallModelItem<JsonElement>> submitHomeworkAnswers(@Body RequestBody requestBody);

    /**
     * The daily sentence of today (SentenceItem).
     */
    @Headers({"url_name:newhost"})
    @POST("/api/english/v50/sentence/daily")
    Call<BaseCallModelItem<JsonElement>> queryDailySentence(@Body RequestBody requestBody);

    /**
     * Counts a view of a daily sentence; the body is {"userId", "id"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/english/v50/sentence/updatehits")
    Call<BaseCallModelItem<JsonElement>> sentenceUpdateHits(@Body RequestBody requestBody);

    /**
     * Counts a finished study task towards the check-in tasks; the body is {"userId", "taskType"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/point/v50/sign/studenttask")
    Call<BaseCallModelItem<JsonElement>> signStudentTask(@Body RequestBody requestBody);

    /**
     * The sentences of a spoken-English unit with the learner's last results; the body is
     * {"userId", "id"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/english/v50/spoken/thirdsentence")
    Call<BaseCallModelItem<JsonElement>> querySpokenThirdSentence(@Body RequestBody requestBody);

    /**
     * Saves the learner's result of a spoken sentence (score and "coloured text@@audio URL").
     */
    @Headers({"url_name:newhost"})
    @POST("/api/english/v50/spoken/addevaluatingsentenceuser")
    Call<BaseCallModelItem<JsonElement>> addEvaluatingSentenceUser(@Body RequestBody requestBody);

    /**
     * A mine clearing's weak items and earlier results (MineDataBean); the body is
     * {"mainId", "type", "mineType"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/clazz/v50/mine/queryminedata")
    Call<BaseCallModelItem<JsonElement>> queryMineData(@Body RequestBody requestBody);

    /**
     * Submits a mine clearing's results and progress.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/clazz/v50/mine/submitminedata")
    Call<BaseCallModelItem<JsonElement>> submitMineData(@Body RequestBody requestBody);

    /**
     * The weak items of a learning report's period and earlier results (MineClearanceInfo).
     */
    @Headers({"url_name:newhost"})
    @POST("/api/learn/v50/weakness/mineclearancedetail")
    Call<BaseCallModelItem<JsonElement>> queryLPMineClearanceDetail(@Body RequestBody requestBody);

    /**
     * Saves the results of clearing a learning report's weak items.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/learn/v50/weakness/savequestioninfo")
    Call<BaseCallModelItem<JsonElement>> saveLPWeaknessesQuestionInfo(@Body RequestBody requestBody);

    /**
     * A micro-class's exercises: its spoken dialogue ("oralunit") and read-aloud list
     * ("voiceList"); the body is {"id"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/weiclass/v50/exercise")
    Call<BaseCallModelItem<JsonElement>> queryWeiclassExercise(@Body RequestBody requestBody);

    /**
     * The expansion video of a word of a word course; the body is {"wordName"}, data the video's
     * path on the file server, "" when the word has none.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/wordcourse/wordexpend")
    Call<BaseCallModelItem<JsonElement>> queryWordExpend(@Body RequestBody requestBody);

    /**
     * Records the learner's work on a word of a word course; the body is {"userId", "wordId",
     * "wordMp3", "excellentVideo", "score", "spokeCount", "timeCount"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/wordcourse/addknowledgelearn")
    Call<BaseCallModelItem<JsonElement>> addCourseKnowledgeLearn(@Body RequestBody requestBody);

    /**
     * The words of a word course (QuestionItem list); the body is {"courseId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/wordcourse/questionlist")
    Call<BaseCallModelItem<JsonElement>> queryWordCourseQuestionList(@Body RequestBody requestBody);

    /**
     * Hands in a homework's recordings; the body is {"homeworkId", "uploadType", "mp3Urls",
     * "results"}, data {"recordId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/homework/v50/submitrecord")
    Call<BaseCallModelItem<JsonElement>> submitHomeworkRecord(@Body RequestBody requestBody);

    /**
     * The speech units of a book's speech module (ModuleSubUnitItem list); the body is {"bookId",
     * "moduleId", "unitId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/speech/unitlist")
    Call<BaseCallModelItem<JsonElement>> querySpeechUnitList(@Body RequestBody requestBody);

    /**
     * The pictures of a picture dubbing (DubbingPicItem list); the body is {"resourceId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/picturelist")
    Call<BaseCallModelItem<JsonElement>> queryDubbingPictureList(@Body RequestBody requestBody);

    /**
     * The learner's entry in a contest (DubbingInfoItem), null when none; the body is
     * {"statisticsId", "userId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/useractivitydubbing")
    Call<BaseCallModelItem<JsonElement>> queryUserActivityDubbing(@Body RequestBody requestBody);

    /**
     * Enters a picture dubbing in a contest (DubbingSubmitItem and "userId"); data is true.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/submitstatistics")
    Call<BaseCallModelItem<JsonElement>> submitDubbingStatistics(@Body RequestBody requestBody);

    /**
     * An oral sentence of a textbook (OralDetailInfoBean); the body is {"referenceId", "text"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/oral/oraldetailinfo")
    Call<BaseCallModelItem<JsonElement>> queryOralDetailInfo(@Body RequestBody requestBody);

    /**
     * The learner's resources (MyResourceItem list); the body is {"ids", "state", "subjects",
     * "types", "userId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/resource/v50/myresource")
    Call<BaseCallModelItem<JsonElement>> queryMyResource(@Body RequestBody requestBody);

    /**
     * Enters a video dubbing in a contest; the body is {"dubbingInfo", "totalScore", "activityId",
     * "userId", "id"}, data {"id"} the entry's id.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/nationwide/submit")
    Call<BaseCallModelItem<JsonElement>> submitVideoDubbing(@Body RequestBody requestBody);

    /**
     * The listening texts of a book; the body is {"userId", "bookId", "unitId"}, the answer a list
     * of {"id", "title"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/listen/textlist")
    Call<JSONObject> queryListenTextList(@Body RequestBody requestBody);

    /**
     * A dubbing work's report; the body is {"id"}, data {"bgAudio", "list"} its track and its
     * sentences (VideoDubbingItem) with their results.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/dubbingreport")
    Call<JSONObject> queryDubbingReport(@Body RequestBody requestBody);

    /**
     * A cartoon to dub (CartoonResourceBean) with the learner's earlier dubbings; the body is
     * {"resourceId", "userId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/cartoon/v50/resource")
    Call<BaseCallModelItem<JsonElement>> queryCartoonResource(@Body RequestBody requestBody);

    /**
     * Hands in a cartoon dubbing; the body is {"resourceId", "userId", "dubbingInfo"}, data true.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/cartoon/v50/submit")
    Call<BaseCallModelItem<JsonElement>> submitCartoonDubbing(@Body RequestBody requestBody);

    /**
     * The picture dubbings of the contests (DubbingShowBean list), each with the learner's details
     * ("dubbingUserBean") where the learner has entered; the body is {"userId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/dubbingshowlist")
    Call<BaseCallModelItem<JsonElement>> queryDubbingShowList(@Body RequestBody requestBody);

    /**
     * A word's dictionary entry (WordDetailBean) with its reference audio; the body is {"name"};
     * it fails for a word not known.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/word/v50/findbyname")
    Call<BaseCallModelItem<JsonElement>> findWordByName(@Body RequestBody requestBody);

    /**
     * The dictionary entry of a word (WordDetailBean); the body is {"word", "unitId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/word/findworddata")
    Call<BaseCallModelItem<JsonElement>> findWordData(@Body RequestBody requestBody);

    /**
     * The symbols and teaching videos of phonemes; the body is {"list": [phoneme, ...]}. data is
     * a list of PhoneMeData, phonemes the server does not know left out.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/hk/ptlistphonemedata")
    Call<BaseCallModelItem<JsonElement>> queryPhonemeData(@Body RequestBody requestBody);

    /**
     * The review groups of a unit (UnitReviewListBean); the body is {"userId", "unitId"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/unitreview/list")
    Call<BaseCallModelItem<JsonElement>> queryUnitReviewList(@Body RequestBody requestBody);

    /**
     * The sentences of a review group (UnitSpeechBean list); the body is {"parentId", "groupId",
     * "sType"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/unitreview/speechlist")
    Call<BaseCallModelItem<JsonElement>> queryUnitReviewData(@Body RequestBody requestBody);

    /**
     * A section of an ice-break plan (IceBreakDetailBean); the body is {"id"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/icebreak/detail")
    Call<BaseCallModelItem<JsonElement>> queryIceBreakDetail(@Body RequestBody requestBody);

    /**
     * The sentence groups of a homework unit (UnitSubDataBean list); the body is {"typeStr",
     * "chapterNos"}.
     */
    @Headers({"url_name:newhost"})
    @POST("/api/textbook/v50/hk/ptoralunitsubdatahk")
    Call<BaseCallModelItem<JsonElement>> queryOralunitSubData(@Body RequestBody requestBody);

    /**
     * The videos of the dubbing contest: each a DivisionSourceBean with its DubbingResourceInfo
     * ("videoName", "videoInfo").
     */
    @Headers({"url_name:newhost"})
    @POST("/api/dubbing/v50/videolist")
    Call<BaseCallModelItem<JsonElement>> queryVideoDubbingList();
}
