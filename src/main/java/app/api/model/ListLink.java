package app.api.model;

import java.io.Serializable;
import j5.a_2;
import j5.c_2;

/**
 * Username and password are held as plain Strings. With no toString override, printing an instance
 * shows only the class name and hash.
 */
public class ListLink implements Serializable {

    @a_2
    @c_2("status")
    private String status;

    @a_2
    @c_2("message")
    private String message;

    @a_2
    @c_2("dns")
    private String dns;

    @a_2
    @c_2("username")
    private String username;

    @a_2
    @c_2("password")
    private String password;

    @a_2
    @c_2("list_type")
    private String listType;

    @a_2
    @c_2("web_player")
    private String webPlayer;

    public String getDns() {
        return dns;
    }

    public String getListType() {
        return listType;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getWebPlayer() {
        return webPlayer;
    }
}
