/*
 * Shows a check-in button. Each tap posts the current user's id to userSign, and the data object
 * in the answer fills the info text. Failures and errors are shown as toasts. The layout, the
 * title and the click handling come through BaseActivity's hooks. initData is empty because
 * nothing is fetched before the first tap.
 */
package com.evrovo.yyb.point.sign;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.BaseCallModelItem;
import com.evrovo.framework.network.HttpCallback;
import com.evrovo.framework.network.HttpNoVerifyUtil;
import com.evrovo.framework.network.HttpViewCallback;
import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.yyb.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/**
 * The daily check-in for points of a teacher or member: "签到" checks the user in at the server,
 * which gives the day's points once a day, and shows the points the user has.
 */
public class SignActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SignActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected boolean isShowTitle() {
        return true;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getString(R.string.sign_title));
        // The activity itself is the listener, so onClick below handles this button; each tap
        // sends a new request.
        getButton(R.id.btn_sign).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        JsonObject params = new JsonObject();
        params.addProperty("userId", GloableParams.getCurrUserId());
        HttpNoVerifyUtil.createApi().userSign(HttpViewCallback.toBody(params)).enqueue(new HttpCallback<JsonElement>() {
            @Override
            public void onMySuccess(BaseCallModelItem<JsonElement> item) {
                JsonObject data = item.getData().getAsJsonObject();
                int points = data.get("points").getAsInt();
                // signedBefore picks the text. If it is true, only the total points show.
                // Otherwise sign_done gets the added points and then the total: for example, added
                // 5 and points 120 fill its two placeholders in that order.
                getTextView(R.id.tv_sign_info).setText(data.get("signedBefore").getAsBoolean()
                        ? getString(R.string.sign_done_before, points)
                        : getString(R.string.sign_done, data.get("added").getAsInt(), points));
            }

            @Override
            public void onMyFailure(BaseCallModelItem<JsonElement> item) {
                showToast(item.getMsg());
            }

            @Override
            public void onMyError(String error) {
                showToast(error);
            }
        });
    }
}
