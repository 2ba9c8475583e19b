/*
 * A plain data holder: each private String field has a getter and setter that store and return the
 * value as given, with no checks. Every field starts as null until it is set. Field names keep
 * snake_case forms such as created_at and profile_picture, and the accessor names follow them.
 */
package com.raldatix.lawyer.Bean;

/**
 * A user who contacted the lawyer or bail bondsman.
 */
public class ContactedBean {

    private String id;
    private String user_id;
    private String lawyer_id;
    private String type;
    /**
     * Kept as raw text; Constants.getDateFormate and getTimeFormate can turn a value in the
     * "yyyy-MM-dd HH:mm:ss" form into display text.
     */
    private String created_at;
    private String first_name;
    private String last_name;
    private String phone;
    private String email;
    private String city;
    private String state;
    /**
     * Stored as given, with no validation.
     */
    private String profile_picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLawyer_id() {
        return lawyer_id;
    }

    public void setLawyer_id(String lawyer_id) {
        this.lawyer_id = lawyer_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored text unchanged, or null if it was never set.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    /**
     * Overwrites any earlier value, including with null.
     */
    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }
}
