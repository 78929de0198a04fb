package br.com.torbefen;

public class Settings {
    /**
     * Base address for remote API calls, with no trailing slash. The system property api.host
     * overrides it.
     */
    public final static String API_HOST = System.getProperty("api.host", "http://api.mobile.example");
}
