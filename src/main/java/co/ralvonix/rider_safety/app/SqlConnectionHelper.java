package co.ralvonix.rider_safety.app;

import java.sql.Connection;
import java.sql.DriverManager;

// Opens the JDBC connection to the database server that holds the app's stored procedures
public class SqlConnectionHelper {

    // The one setting: the JDBC URL, overridden with -Drider_safety.db.url=...
    public static final String URL_PROPERTY = "rider_safety.db.url";
    public static final String DEFAULT_URL = "jdbc:mariadb://localhost:3306/rider_safety?user=rider&password=rider";

    public Connection CreateConnection() throws Exception {
        Class.forName("org.mariadb.jdbc.Driver");
        return DriverManager.getConnection(System.getProperty(URL_PROPERTY, DEFAULT_URL));
    }
}
