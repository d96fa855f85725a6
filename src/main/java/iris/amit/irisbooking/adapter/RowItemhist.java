/*
 * Holds the same four strings as RowItem plus a status string, all set by the constructor and
 * changed by plain accessors that store null or empty values as given.
 */
package iris.amit.irisbooking.adapter;

public class RowItemhist {

    private String title;
    private String desc;
    private String drop;
    private String Dtime;
    private String status;

    public RowItemhist(String title, String desc, String drop, String Dtime, String status) {
        this.title = title;
        this.desc = desc;
        this.drop = drop;
        this.Dtime = Dtime;
        this.status =status;

    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDrop() {
        return drop;
    }
    public void setDrop(String drop) {
        this.drop = drop;
    }
    /**
     * getTime and setTime use the field Dtime.
     */
    public String getTime() {
        return Dtime;
    }
    public void setTime(String Dtime) {
        this.Dtime = Dtime;
    }
    /**
     * Status accessors are named getstatus and setstatus.
     */
    public String getstatus() {
        return status;
    }
    public void setstatus(String status) {
        this.status = status;
    }
    @Override
    public String toString() {
        // Only the title is returned, so a null title yields null.
        return title;
    }
}
