package com.b2b.slr.Model;

/**
 * One signed-in user as stored by SQLiteHandler. name is the login id (mobile number), username the
 * display name, type the account type ("super-distributor", "distributor" or "retailer").
 */
public class UserDetails {
    private String name;
    private String username;
    private String password;
    private String type;

    public UserDetails() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
