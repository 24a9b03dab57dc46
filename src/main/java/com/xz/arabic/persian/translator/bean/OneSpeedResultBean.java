/*
 * Wraps a response whose single Response object holds an audio duration, a request id, a Result
 * string, a word count and an untyped word list.
 */
package com.xz.arabic.persian.translator.bean;

public class OneSpeedResultBean {

    /**
     * Null until set, so getResponse() must be checked before getResult() is read.
     */
    private ResponseBean Response;

    public ResponseBean getResponse() {
        return Response;
    }

    public void setResponse(ResponseBean Response) {
        this.Response = Response;
    }

    public static class ResponseBean {

        /**
         * Unset int fields read as 0, which cannot be told apart from a real zero.
         */
        private int AudioDuration;
        private String RequestId;
        private String Result;
        /**
         * Typed as Object, so its shape is not fixed here; callers must cast or inspect it.
         */
        private Object WordList;
        private int WordSize;

        public int getAudioDuration() {
            return AudioDuration;
        }

        public String getRequestId() {
            return RequestId;
        }

        public String getResult() {
            return Result;
        }

        public Object getWordList() {
            return WordList;
        }

        public int getWordSize() {
            return WordSize;
        }

        public void setAudioDuration(int AudioDuration) {
            this.AudioDuration = AudioDuration;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public void setResult(String Result) {
            this.Result = Result;
        }

        public void setWordList(Object WordList) {
            this.WordList = WordList;
        }

        public void setWordSize(int WordSize) {
            this.WordSize = WordSize;
        }
    }

}
