/*
 * The screen is the LookUpWordView of its own LookUpWordPresenter. A tap on the search button
 * clears the three text views and passes the typed key to the presenter, whose answer comes back
 * through one of the two load methods. A word's entry fills the word, translation and audio views.
 * A sentence's translation fills only the word and translation views, one paragraph per line.
 */
package com.evrovo.yyb.main.find.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evrovo.framework.ui.BaseActivity;
import com.evrovo.yyb.R;
import com.evrovo.yyb.main.find.model.bean.BaiduTranslationBean;
import com.evrovo.yyb.main.find.model.bean.JinShanTranslationBean;
import com.evrovo.yyb.main.find.presenter.LookUpWordPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Look-up screen: a word or sentence typed in is searched on "查询"; a word shows its phonetics,
 * meanings and audio URLs, a sentence its translation. A key with no answer leaves the screen
 * empty.
 */
public class LookUpWordActivity extends BaseActivity<LookUpWordPresenter> implements LookUpWordView {

    public static Intent newIntent(Context context) {
        return new Intent(context, LookUpWordActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_look_up_word;
    }

    @Override
    protected void initView() {
        // The presenter gets this activity as its view, so its results arrive in the load methods
        // below; onClick depends on it, so it must be set before any click.
        mPresenter = new LookUpWordPresenter(this);
        getButton(R.id.btn_search).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            // All three views are cleared before the request, so a key with no answer leaves
            // nothing from the previous look-up on screen.
            getTextView(R.id.tv_word).setText("");
            getTextView(R.id.tv_translation).setText("");
            getTextView(R.id.tv_audio).setText("");
            // The key is passed as typed, without trimming.
            mPresenter.search(this.<EditText>$(R.id.et_key).getText().toString());
        }
    }

    /**
     * Each reading as "英 [..]  美 [..]" followed by a line per part of speech.
     */
    @Override
    public void loadDataFormJinShan(JinShanTranslationBean jinShanTranslationBean, List<String> audioList) {
        StringBuilder builder = new StringBuilder();
        // Example: a reading with phEn "ˈæpl", phAm "ˈæpəl" and one part "n." meaning ["苹果"]
        // appends "英 [ˈæpl]  美 [ˈæpəl]\n" and then "n. 苹果\n"; several meanings are joined with
        // "；".
        for (JinShanTranslationBean.SymbolsBean symbol : jinShanTranslationBean.getSymbols()) {
            builder.append("英 [").append(symbol.getPhEn()).append("]  美 [").append(symbol.getPhAm()).append("]\n");
            for (JinShanTranslationBean.PartsBean part : symbol.getParts()) {
                builder.append(part.getPart()).append(' ').append(TextUtils.join("；", part.getMeans())).append('\n');
            }
        }
        getTextView(R.id.tv_word).setText(jinShanTranslationBean.getWordName());
        // trim removes the newline left after the last part line.
        getTextView(R.id.tv_translation).setText(builder.toString().trim());
        // One URL per line, in the order the list arrives; an empty list leaves the view empty.
        getTextView(R.id.tv_audio).setText(TextUtils.join("\n", audioList));
    }

    @Override
    public void loadDataFromBaidu(BaiduTranslationBean baiduTranslationBean) {
        // Sources and translations go into two lists in the same order, so line n of the word view
        // matches line n of the translation view.
        List<String> sources = new ArrayList<>();
        List<String> results = new ArrayList<>();
        for (BaiduTranslationBean.TransResultBean result : baiduTranslationBean.getTransResult()) {
            sources.add(result.getSrc());
            results.add(result.getDst());
        }
        getTextView(R.id.tv_word).setText(TextUtils.join("\n", sources));
        getTextView(R.id.tv_translation).setText(TextUtils.join("\n", results));
    }
}
