/*
 * Holds the word book server base URL and two endpoint suffixes; setWordBookHostUrl swaps the host
 * and rebuilds the combined prefix, which otherwise is computed only once at class load.
 */
package com.alsatia.wordbook_module;

public class WordBookConstant {
    private static String BASE_URL = "https://app.wordbook.example/";
    private static final String WORD_BOOKS = "wordBooks/";
    public static String BASE_URL_WORDBOOKS = BASE_URL + WORD_BOOKS;

    public static String FIND_TASKS = "/findTasks";
    public static String GET_FA_STAT_IN_P2 = "/getFaStatInP2";

    public static void setWordBookHostUrl(String url){
        BASE_URL=url;
        BASE_URL_WORDBOOKS = BASE_URL + WORD_BOOKS;

        FIND_TASKS = "/findTasks";
        GET_FA_STAT_IN_P2 = "/getFaStatInP2";
    }
}
