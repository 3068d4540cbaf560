/*
 * Word book statistics holding three counts; the capitalised field names match the JSON keys F1,
 * F2 and F3 under WordBookStat.
 */
package com.alsatia.toefl.model.words;

import java.io.Serializable;

/**
 * The word book's statistics, as getFaStatInP2 answers them: {"WordBookStat":{"F1":..,"F2":..,"F3":..}}.
 */
public class WordBookStat implements Serializable {
    private Stat WordBookStat = new Stat();

    public Stat getWordBookStat() {
        return WordBookStat;
    }

    /**
     * Also Serializable, since the outer object holds one and Java serialization fails on a field
     * whose type is not serializable.
     */
    public static class Stat implements Serializable {
        private int F1;
        private int F2;
        private int F3;

        public int getF1() {
            return F1;
        }

        public int getF2() {
            return F2;
        }

        public int getF3() {
            return F3;
        }
    }
}
