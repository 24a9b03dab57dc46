package app.universal.db;

import java.util.List;

/**
 * The answer of DbTasks.queryRows: the rows, or "error" through onMessage.
 */
public interface ListCallback {
    /**
     * Each element is an instance of the class passed to DbTasks.queryRows; the list is raw, so
     * callers cast.
     */
    void onSuccess(List list);

    /**
     * Gets "error" when a column has no field of the same name or the table is missing.
     */
    void onMessage(String msg);
}
