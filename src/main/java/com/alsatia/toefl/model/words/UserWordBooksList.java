package com.alsatia.toefl.model.words;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's word books, as findUserWordBooks answers them.
 */
public class UserWordBooksList {
    private List<WordBookInfo> UserWordBookList = new ArrayList<>();

    public List<WordBookInfo> getUserWordBookList() {
        return UserWordBookList;
    }
}
