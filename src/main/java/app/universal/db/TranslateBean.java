package app.universal.db;

/**
 * One row of the translate table. The declared fields are exactly the table's columns, because
 * DbTasks maps columns to fields by name both ways.
 */
public class TranslateBean {

    /**
     * There is no setter: the database assigns id on insert, and rows read back through DbTasks
     * carry it for deletes by id.
     */
    private int id;
    /**
     * A bean inserted with unset fields reads back with "" here and in the other strings, not
     * null.
     */
    private String originLan;
    private String strResult;
    private String strOrigin;

    public int getId() {
        return id;
    }

    public String getOriginLan() {
        return originLan;
    }

    public void setOriginLan(String originLan) {
        this.originLan = originLan;
    }

    public String getStrResult() {
        return strResult;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

    public String getStrOrigin() {
        return strOrigin;
    }

    public void setStrOrigin(String strOrigin) {
        this.strOrigin = strOrigin;
    }
}
