/*
 * Holds a word book's task list along with the book ID, status and two view flags, and converts
 * them for React Native. WordBookObject.setTasks fills the list, ID and status, while the flags
 * start false.
 */
package com.alsatia.toefl.model.words;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.Serializable;
import java.util.List;

public class WordBookTask implements Serializable {

    public WordBookTaskList tasks;
    public String           userWordBookID;
    public int              currStatus;
    public boolean          isRefreshing;
    public boolean          hiddenRightBtn;

    /**
     * tasks starts as a new list with an empty TaskInfos and an all-zero CurrentTask, so
     * toWritableMap works before any tasks are set.
     */
    public WordBookTask() {
        this.tasks = new WordBookTaskList();
        this.isRefreshing = false;
        this.hiddenRightBtn = false;
    }

    /**
     * Produces {"tasks": {"TaskInfos": [...], "CurrentTask": {...}}, "userWordBookID",
     * "currStatus", "isRefreshing", "hiddenRightBtn"}. tasks, its TaskInfos and its CurrentTask
     * must all be non-null, or this throws.
     */
    public WritableMap toWritableMap() {
        WritableMap writableMap = new WritableNativeMap();
        //tasks
        WritableMap tasksMap = new WritableNativeMap();
        WritableArray TaskInfosArray = new WritableNativeArray();
        // A new WordBookTaskList starts with no task infos. The nested lists become an array of
        // arrays of {U, R, C} maps in the same order.
        for (List<WordBookTaskList.TaskInfos> taskInfos : tasks.getTaskInfos()) {
            // For example, TaskInfos [[a, b, c], [d]] gives an outer array of two arrays holding
            // three maps and one map.
            WritableArray arrayItem = new WritableNativeArray();
            for (WordBookTaskList.TaskInfos infos : taskInfos) {
                WritableMap minInfos = new WritableNativeMap();
                minInfos.putInt("U", infos.getU());
                minInfos.putInt("R", infos.getR());
                minInfos.putInt("C", infos.getC());
                arrayItem.pushMap(minInfos);
            }
            TaskInfosArray.pushArray(arrayItem);
        }
        tasksMap.putArray("TaskInfos", TaskInfosArray);

        // The four indexes of CurrentTask go under their own names into a "CurrentTask" map that
        // sits beside TaskInfos.
        WritableMap map = new WritableNativeMap();
        map.putInt("TaskIdx", tasks.CurrentTask.getTaskIdx());
        map.putInt("UnitIdx", tasks.CurrentTask.getUnitIdx());
        map.putInt("RoutineIdx", tasks.CurrentTask.getRoutineIdx());
        map.putInt("StepIdx", tasks.CurrentTask.getStepIdx());
        tasksMap.putMap("CurrentTask", map);
        writableMap.putMap("tasks", tasksMap);

        // These plain fields go at the top level, beside "tasks" rather than inside it.
        writableMap.putString("userWordBookID", userWordBookID);
        writableMap.putInt("currStatus", currStatus);
        writableMap.putBoolean("isRefreshing", isRefreshing);
        writableMap.putBoolean("hiddenRightBtn", hiddenRightBtn);

        return writableMap;
    }

    public WordBookTaskList getTasks() {
        return tasks;
    }

    public void setTasks(WordBookTaskList tasks) {
        this.tasks = tasks;
    }

    public String getUserWordBookID() {
        return userWordBookID;
    }

    public void setUserWordBookID(String userWordBookID) {
        this.userWordBookID = userWordBookID;
    }


    public int getCurrStatus() {
        return currStatus;
    }

    public void setCurrStatus(int currStatus) {
        this.currStatus = currStatus;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public boolean isHiddenRightBtn() {
        return hiddenRightBtn;
    }

    public void setHiddenRightBtn(boolean hiddenRightBtn) {
        this.hiddenRightBtn = hiddenRightBtn;
    }
}
