/*
 * Opens the word book screen after fetching the data it needs first. A book status below 21
 * fetches its task list, any other status its stats; the result is wrapped with the book's id and
 * status and passed, with the book info and a user token, as extras to WordBookActivity. The
 * endpoint suffix string also serves as the intent's type marker, which WordBookActivity compares
 * against the same constants. On a request error a toast is shown and no screen opens.
 */
package com.alsatia.wordbook_module;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsatia.toefl.model.words.WordBookInfo;
import com.alsatia.toefl.model.words.WordBookLeakFilling;
import com.alsatia.toefl.model.words.WordBookStat;
import com.alsatia.toefl.model.words.WordBookTask;
import com.alsatia.toefl.model.words.WordBookTaskList;
import com.alsatia.toefl.model.words.WordBookUser;


import com.alsatia.net.HttpCallback;
import com.alsatia.toefl.ui.view.CustomToast;
import com.alsatia.net.HttpTaskUtil;

public class WordBookSwitchUtil {

    //根据单词本状态跳转单词本
    public static void switchToWordBookActivity(final Context context, final WordBookInfo info) {
        // For example status 20 goes to the findTasks request, status 21 to getFaStatInP2.
        if (info.getCurrStatus() < 21) {
            getFindTasksRequest(context, info);
        } else {
            getFaStatInP2Request(context, info);
        }
    }

    //请求findTasks接口后跳转单词本
    private static void getFindTasksRequest(final Context context, final WordBookInfo info) {
        // The URL looks like BASE_URL_WORDBOOKS + "<id>" + "/findTasks", for example
        // ".../wordBooks/<id>/findTasks".
        HttpTaskUtil.getTask().reqHttpGet(getFindTasksUrl(info.getUserWordBookID()), null, new HttpCallback<WordBookTaskList>() {
            @Override
            public void onSuccess(WordBookTaskList wordBookTaskList) {
                WordBookTask wordBookTask = new WordBookTask();
                wordBookTask.tasks = wordBookTaskList;
                wordBookTask.userWordBookID = info.getUserWordBookID();
                wordBookTask.currStatus = info.getCurrStatus();
                // Only the task wrapper is passed; the FIND_TASKS type tells both goToWordBook and
                // the activity to use the TASKS key.
                goToWordBook(context, info, wordBookTask, null, WordBookConstant.FIND_TASKS);
            }

            @Override
            public void onError(String errorMessage) {
                // The toast says the vocabulary book could not be initialized.
                CustomToast.showToast(context, "词汇书初始化失败");
            }
        }, WordBookTaskList.class);
    }

    //请求getFaStatInP2接口后跳转单词本
    private static void getFaStatInP2Request(final Context context, final WordBookInfo info) {
        HttpTaskUtil.getTask().reqHttpGet(getFaStatInP2Url(info.getUserWordBookID()), null, new HttpCallback<WordBookStat>() {
            @Override
            public void onSuccess (WordBookStat wordBookStat) {
                WordBookLeakFilling wordBookLeakFilling = new WordBookLeakFilling();
                wordBookLeakFilling.WordBookStat = wordBookStat;
                wordBookLeakFilling.userWordBookID = info.getUserWordBookID();
                wordBookLeakFilling.currStatus = info.getCurrStatus();
                // Only the stats wrapper is passed; the GET_FA_STAT_IN_P2 type selects the
                // LEAK_FILLING key.
                goToWordBook(context, info, null, wordBookLeakFilling, WordBookConstant.GET_FA_STAT_IN_P2);
            }

            @Override
            public void onError(String errorMessage) {
                CustomToast.showToast(context, "词汇书初始化失败");
            }
        }, WordBookStat.class);
    }

    /**
     * Built from the current constants on each call, so it follows any host set through
     * setWordBookHostUrl.
     */
    public static String getFindTasksUrl(String userWordBookId) {
        return WordBookConstant.BASE_URL_WORDBOOKS + userWordBookId + WordBookConstant.FIND_TASKS;
    }

    public static String getFaStatInP2Url(String userWordBookId) {
        return WordBookConstant.BASE_URL_WORDBOOKS + userWordBookId + WordBookConstant.GET_FA_STAT_IN_P2;
    }

    private static void goToWordBook(Context context, WordBookInfo info, WordBookTask wordBookTask, WordBookLeakFilling wordBookLeakFilling, String type) {
        WordBookUser user = new WordBookUser();
        // The user object carries the token filled in by initToken, which the React screen
        // receives under USER.
        user.initToken(context);

        Intent intent = new Intent(context, WordBookActivity.class);
        intent.putExtra(WordBookActivity.HOME, info);
        intent.putExtra(WordBookActivity.USER, user);
        intent.putExtra(WordBookActivity.TYPE, type);
        // The extra key must match the type, since WordBookActivity reads TASKS or LEAK_FILLING by
        // the same comparison; any other type adds neither.
        if (TextUtils.equals(WordBookConstant.FIND_TASKS, type)) {
            intent.putExtra(WordBookActivity.TASKS, wordBookTask);
        } else if (TextUtils.equals(WordBookConstant.GET_FA_STAT_IN_P2, type)) {
            intent.putExtra(WordBookActivity.LEAK_FILLING, wordBookLeakFilling);
        }
        context.startActivity(intent);
    }

}
