/*
 * Holds one favourite's name for the favourites list to display.
 */
package iris.amit.irisbooking.adapter;

public class Contact {

    private String name;

    public Contact(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
