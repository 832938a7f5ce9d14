package minoto.toanhoc;

/**
 * A winner saved under "User": the name and the date of the win.
 */
public class User {
    public String ten;
    public String day;

    public User() {
    }

    public User(String ten, String day) {
        this.ten = ten;
        this.day = day;
    }
}
