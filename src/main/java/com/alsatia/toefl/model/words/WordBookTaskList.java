/*
 * Holds a word book's task grid as a list of lists of U, R and C values, plus the current position
 * as task, unit, routine and step indexes. WordBookTask reads both to build its React Native map.
 */
package com.alsatia.toefl.model.words;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordBookTaskList implements Serializable {

    /**
     * An inner, non-static class, so each instance belongs to a WordBookTaskList; outside code
     * creates one with list.new CurrentTask().
     */
    public class CurrentTask implements Serializable{
        private int TaskIdx;
        private int UnitIdx;
        private int RoutineIdx;
        private int StepIdx;

        public int getTaskIdx() {
            return TaskIdx;
        }

        public void setTaskIdx(int taskIdx) {
            TaskIdx = taskIdx;
        }

        public int getUnitIdx() {
            return UnitIdx;
        }

        public void setUnitIdx(int unitIdx) {
            UnitIdx = unitIdx;
        }

        public int getRoutineIdx() {
            return RoutineIdx;
        }

        public void setRoutineIdx(int routineIdx) {
            RoutineIdx = routineIdx;
        }

        public int getStepIdx() {
            return StepIdx;
        }

        public void setStepIdx(int stepIdx) {
            StepIdx = stepIdx;
        }
    }

    /**
     * Also inner and non-static, created with list.new TaskInfos(). Serialising one also writes
     * its enclosing list.
     */
    public class TaskInfos implements Serializable{
        private int U;
        private int R;
        private int C;

        public int getU() {
            return U;
        }

        public void setU(int u) {
            U = u;
        }

        public int getR() {
            return R;
        }

        public void setR(int r) {
            R = r;
        }

        public int getC() {
            return C;
        }

        public void setC(int c) {
            C = c;
        }
    }


    /**
     * The field shares its name with the type: inside List<List<TaskInfos>> the name means the
     * type.
     */
    private List<List<TaskInfos>> TaskInfos;
    public CurrentTask CurrentTask;

    /**
     * Both fields start non-null, so a fresh list serialises to no task infos and all-zero
     * indexes.
     */
    public WordBookTaskList() {
        this.CurrentTask = new CurrentTask();
        this.TaskInfos = new ArrayList<>();
    }

    public List<List<TaskInfos>> getTaskInfos() {
        return TaskInfos;
    }

    public void setTaskInfos(List<List<TaskInfos>> taskInfos) {
        TaskInfos = taskInfos;
    }

    public CurrentTask getCurrentTask() {
        return CurrentTask;
    }

    public void setCurrentTask(CurrentTask currentTask) {
        CurrentTask = currentTask;
    }
}
