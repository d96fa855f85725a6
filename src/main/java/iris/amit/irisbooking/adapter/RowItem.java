package iris.amit.irisbooking.adapter;

public class RowItem {

    private String title;
    private String desc;
    private String Vspeed;
    private String Dtime;

    public RowItem(String title, String desc,String Vspeed, String Dtime) {
        this.title = title;
        this.desc = desc;
        this.Vspeed = Vspeed;
        this.Dtime = Dtime;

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

    /**
     * Accessor names drop the field prefixes: getSpeed and setSpeed read and write Vspeed.
     */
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
     * Despite the parameter name, this writes Dtime, the value getTime returns.
     */
    public void setTime(String Speed) {
        this.Dtime = Speed;
    }

    @Override
    public String toString() {
        // Only the title appears in the text form; the result is null if title was null, since
        // nothing is checked.
        return title;
    }
}
