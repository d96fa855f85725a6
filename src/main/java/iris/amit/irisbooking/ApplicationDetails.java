/*
 * Holds a single command id string; the constructor and setDefault both reset it to an empty
 * string.
 */
package iris.amit.irisbooking;

public class ApplicationDetails {


    private String commandId;

    public String getCommandId() {
        return commandId;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }

    public ApplicationDetails() {
        setDefault();
    }
    public void setDefault()
    {
        setCommandId("");

    }

}
