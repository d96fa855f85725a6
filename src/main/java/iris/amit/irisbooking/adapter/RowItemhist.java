package iris.amit.irisbooking.adapter;

/**
 * Holds RowItem's four fields plus Stas, but does not extend RowItem, so changes to one are not
 * carried to the other.
 */
public class RowItemhist {

    private String title;
    private String desc;
    private String Vspeed;
    private String Dtime;
    private String Stas;

    public RowItemhist(String title, String desc, String Vspeed, String Dtime, String Stas) {
        this.title = title;
        this.desc = desc;
        this.Vspeed = Vspeed;
        this.Dtime = Dtime;
        this.Stas =Stas;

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

    public String getSpeed() {
        return Vspeed;
    }
    public void setSpeed(String Speed) {
        this.Vspeed = Speed;
    }
    public String getTime() {
        return Dtime;
    }
    /**
     * Writes Dtime, not Vspeed, whatever the parameter is called.
     */
    public void setTime(String Speed) {
        this.Dtime = Speed;
    }
    /**
     * Stas is reached through lowercase getstatus and setstatus, unlike the camel-case accessors
     * above.
     */
    public String getstatus() {
        return Stas;
    }
    public void setstatus(String Stas) {
        this.Stas = Stas;
    }
    @Override
    public String toString() {
        return title;
    }
}
