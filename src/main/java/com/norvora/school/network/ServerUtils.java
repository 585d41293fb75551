package com.norvora.school.network;

/**
 * Holds the one setting that points every server address of the app at a server: the system
 * property "norvora.server", a base such as "http://127.0.0.1:8080/". When it is not set, the
 * code's own addresses stay.
 */
public class ServerUtils {

    public static final String SERVER_PROPERTY = "norvora.server";

    /**
     * The app's own server, the base of every caller.php call.
     */
    public static final String BASE_URL = "https://kids-reading.example/";

    /**
     * Gives url with its scheme and host replaced by the setting, so
     * "https://static.storybooks.example/stories/1/app2.zip" becomes
     * "http://127.0.0.1:8080/stories/1/app2.zip"; without the setting url comes back unchanged.
     */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int host = url.indexOf("://");
        // Searching after "://" keeps the scheme's slashes from being taken as the path; a url
        // with no path gets "/".
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
