/*
 * Builds the entry form in code as six text fields in a vertical layout inside an AlertDialog, and
 * sends the entry through DubbingShowPresenter. The submit button's handler is set after show, so
 * tapping it does not close the dialog. Only an accepted entry dismisses the dialog and calls the
 * listener. An error shows a toast and leaves the form open for another try.
 */
package com.evrovo.activities.dubbing.dialog;

import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evrovo.activities.dubbing.model.DubbingShowPresenter;
import com.evrovo.activities.dubbing.model.bean.DubbingSubmitItem;
import com.evrovo.framework.bean.HttpErrorItem;
import com.evrovo.framework.mvp.BaseHttpViewListener;
import com.evrovo.framework.ui.BaseActivity;

import java.util.List;

/**
 * Asks for the entrant's details when a picture dubbing is first entered in a contest, then
 * sends the entry; the listener hears of an accepted entry only.
 */
public class TakePartInfoDialog {

    /**
     * Called after the dialog is dismissed, once the server has accepted the entry.
     */
    public interface TakePartInfoListener {
        void onSubmitSuccess();
    }

    /**
     * The entry of the contest statisticsId: dubbingInfo (the dubbing as JSON), the machine's
     * average score and the pictures' scores joined by commas.
     */
    public static void showDialog(BaseActivity<?> activity, String statisticsId, String dubbingInfo, int machineScore,
                                  String totalScore, TakePartInfoListener listener) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // The hints are in the order the submit handler reads the fields by index: name, phone,
        // school, guide teacher, guide teacher's phone, address.
        String[] hints = {"姓名", "电话", "学校", "指导老师", "指导老师电话", "地址"};
        EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            form.addView(fields[i]);
        }
        // Both buttons get no handler here, and show must come first because getButton only
        // returns a button once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("参赛信息")
                .setView(form)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The fields are read on each tap, so every submit sends the current text as typed,
            // including empty fields.
            DubbingSubmitItem item = new DubbingSubmitItem();
            item.setId(statisticsId);
            item.setName(fields[0].getText().toString());
            item.setPhone(fields[1].getText().toString());
            item.setSchool(fields[2].getText().toString());
            item.setTeacher(fields[3].getText().toString());
            item.setGuidePhone(fields[4].getText().toString());
            item.setAddress(fields[5].getText().toString());
            item.setDubbingInfo(dubbingInfo);
            item.setMachineScore(machineScore);
            item.setTotalScore(totalScore);
            // Each tap creates a new presenter with the activity as its view.
            new DubbingShowPresenter(activity).submitStatistics(item, new BaseHttpViewListener<Boolean>() {
                @Override
                public void setSuccess(@Nullable Boolean data, @Nullable List<Boolean> list, int code, Object... args) {
                    dialog.dismiss();
                    listener.onSubmitSuccess();
                }

                @Override
                public void setError(HttpErrorItem error, Object... args) {
                    // The dialog stays open, so the entrant can correct the form and submit again.
                    activity.showToast(error.getMsg());
                }
            });
        });
    }
}
