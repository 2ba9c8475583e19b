/*
 * Holds one video's identifiers, thumbnail, title, views, location and payment flag as public
 * fields.
 */
package com.raldatix.lawyer.Bean;

public class VideoBean {

    public String id;
    public String user_id;
    public String video_thumb;
    public String title;
    public String view_status;
    public String video;
    public String views;
    public String location;
    public boolean paymentStatus;
}
