package br.com.torbefen;

public class Settings {
    /**
     * Base address for remote API calls, with no trailing slash.
     */
    public final static String API_HOST = "http://api.mobile.example";
}
