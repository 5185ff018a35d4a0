package com.evrovo.yyb.pinyinstreet;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.bean.EventsBean;
import com.evrovo.framework.utils.LogUtils;
import com.evrovo.framework.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;

/**
 * The pinyin street's main screen. Here only the study record that its games keep.
 */
public class PinyinMainActivity {

    /**
     * Saves a study event of the game id (named name) from startTime (ms) until now, in whole
     * seconds: 95400 ms give "95".
     */
    public static void saveUserActionInfo(long startTime, String id, String name) {
        long endTime = Calendar.getInstance().getTimeInMillis();
        EventsBean.KvBean kvBean = new EventsBean.KvBean();
        kvBean.setSubject("chinese");
        kvBean.setCatalogName("拼音街");
        kvBean.setColumnName("拼音街");
        kvBean.setContentId(id);
        kvBean.setContent(name);
        kvBean.setAction("1");
        kvBean.setcType("0");
        kvBean.setEn("study");
        kvBean.setEnTime("" + startTime);
        kvBean.setStudyTime("" + (endTime - startTime) / 1000);
        try {
            kvBean.setBeginTime(Utils.longToString(startTime, "yyyy-MM-dd HH:mm:ss"));
            kvBean.setEndTime(Utils.longToString(endTime, "yyyy-MM-dd HH:mm:ss"));
            Utils.saveActionData(JSON.toJSONString(kvBean));
        } catch (ParseException e) {
            LogUtils.e(e);
        }
    }
}
