package app.universal.db;

/**
 * The answer of DbTasks' writes: "success", or "error" through onMessage.
 */
public interface ResultCallback {
    /**
     * Gets the literal "success" for each insert or delete that took effect.
     */
    void onSuccess(String s);

    /**
     * Gets "error" when the bean is not a TranslateBean or a delete matched no row.
     */
    void onMessage(String msg);
}
