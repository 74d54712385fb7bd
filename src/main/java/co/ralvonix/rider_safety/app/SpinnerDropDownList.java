package co.ralvonix.rider_safety.app;

// One spinner row: the id behind it and the name shown
public class SpinnerDropDownList {

    private String id;
    private String name;

    public SpinnerDropDownList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
