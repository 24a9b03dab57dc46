/*
 * Holds a text recognition result: a direction value, a long log id, a result count and a list of
 * recognized lines, with each line's text in WordsResultBean. The count and the list are separate
 * fields, and nothing here keeps words_result_num equal to the list size.
 */
package com.xz.arabic.persian.translator.bean;

import java.util.List;

public class OcrResultBean {

    private int direction;
    private long log_id;
    private int words_result_num;
    /**
     * Null until setWords_result is called, so code that iterates it must handle null.
     */
    private List<WordsResultBean> words_result;

    public int getDirection() {
        return direction;
    }

    public long getLog_id() {
        return log_id;
    }

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public int getWords_result_num() {
        return words_result_num;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLog_id(long log_id) {
        this.log_id = log_id;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    public void setWords_result_num(int words_result_num) {
        this.words_result_num = words_result_num;
    }

    public static class WordsResultBean {

        private String words;

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }
    }
}
