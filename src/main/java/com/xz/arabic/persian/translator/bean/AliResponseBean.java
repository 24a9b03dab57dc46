/*
 * Public capitalized fields hold a response: Code and RequestId at the top level and, under Data,
 * Translated and WordCount, all as strings.
 */
package com.xz.arabic.persian.translator.bean;

public class AliResponseBean {

    public String Code;
    public String RequestId;
    public DataBean Data;

    public static class DataBean {
        public String Translated;
        public String WordCount;
    }
}
