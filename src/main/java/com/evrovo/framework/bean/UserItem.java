package com.evrovo.framework.bean;

/**
 * The signed-in user.
 */
public class UserItem {

    private String id;
    private String name;
    /**
     * "teacher" or "student".
     */
    private String userType;
    /**
     * The token the server's calls and pages know the user by.
     */
    private String token;
    private String photo;
    /**
     * The phone number the account signed up with; null for an account without one.
     */
    private String phone;
    /**
     * The name the account signs in with.
     */
    private String loginName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Address of the user's picture.
     */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
