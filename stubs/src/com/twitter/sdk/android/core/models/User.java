/* Stand-in for Twitter Kit's User model: the profile the stand-in's verifyCredentials answers with (the setting
 * gives name and picture; followersCount and createdAt are not known to it:
 * 0 and ""). */
package com.twitter.sdk.android.core.models;

public class User {
    public String name;
    public String profileImageUrl;
    public int followersCount;
    public String createdAt = "";
}
