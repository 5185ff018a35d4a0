package com.evrovo.yyb.webpager;

import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.SysSetItem;
import com.evrovo.yyb.webpager.bean.JsBridgeBean;
import com.evrovo.yyb.webpager.bean.JsBridgeDataBean;

import java.util.List;

/**
 * Bridge answers that every web screen gives alike. Each turns the page's message into its
 * answer in place.
 */
public class YYBWebApiHelper {

    /**
     * "setUserId" with the learner's id as the result.
     */
    public static JsBridgeBean getUserId(JsBridgeBean bean) {
        bean.setBridgeName("setUserId");
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        dataBean.setResult(GloableParams.getCurrUserId());
        bean.setData(dataBean);
        return bean;
    }

    /**
     * "setUserInfo" with the learner as JSON as the result, "" while no one is signed in.
     */
    public static JsBridgeBean getUserInfoFromApp(JsBridgeBean bean) {
        bean.setBridgeName("setUserInfo");
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        dataBean.setResult(GloableParams.getCurrUser() == null ? "" : JSON.toJSONString(GloableParams.getCurrUser()));
        bean.setData(dataBean);
        return bean;
    }

    /**
     * "setStatusBarHeight" with the status bar's height in dp.
     */
    public static void getStatusBarHeight(JsBridgeBean bean) {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        bean.setBridgeName("setStatusBarHeight");
        JsBridgeDataBean dataBean = new JsBridgeDataBean();
        dataBean.setHeight((int) (height / resources.getDisplayMetrics().density));
        bean.setData(dataBean);
    }

    /**
     * The page has changed the learner's level of a subject: data.key names the subject as the
     * app menus' ids contain it ("english", "chinese"), data.value is the new level code. The
     * menus of the system settings keep it, so getVersion answers with it from then on. Needs the
     * settings loaded.
     */
    public static void gradeVersionRefresh(JsBridgeBean bean) {
        List<SysSetItem.AppMenuBean> appMenuList = GloableParams.getBaseConstants().getSysSet().getAppMenuList();
        for (SysSetItem.AppMenuBean menu : appMenuList) {
            if (menu.getId().contains(bean.getData().getKey())) {
                menu.setUserLevelCode(bean.getData().getValue());
            }
        }
    }
}
