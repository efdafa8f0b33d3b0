/*
 * Holds one user's profile: an id, name, language settings, avatar and social links, an about
 * text, panel, bubble and translation counts and a time_server value. Only userId has a setter;
 * every other field is read through a getter.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

import com.ralvavan.utils.HashcodeUtils;

import java.util.List;

public class UserProfile
{
	private int userId;
    private String username;
    private String language;
    private List<String> languages;
    private String avatar_url;
    private String facebook_url;
    private String google_url;
    private String twitter_url;
    private String weibo_url;
    private String about_me;
    private int panel_count;
    private int bubble_count;
    private int translation_count;
    private int time_server;
    
    
    public int getUserId()
    {
        return userId;
    }
    
    public void setUserId(int userId)
    {
        this.userId = userId;
    }
    public String getUsername()
    {
        return username;
    }
    public String getLanguage()
    {
        return language;
    }
    /**
     * Returns the stored list itself rather than a copy, so changes made by a caller show up in
     * this profile; it is null if no list was ever set.
     */
    public List<String> getLanguageList()
    {
        return languages;
    }
    public String getAvatar_url()
    {
        return avatar_url;
    }
    public String getFacebook_url()
    {
        return facebook_url;
    }
    public String getGoogle_url()
    {
        return google_url;
    }
    public String getTwitter_url()
    {
        return twitter_url;
    }
    public String getWeibo_url()
    {
        return weibo_url;
    }
    public String getAbout_me()
    {
        return about_me;
    }
    public int getPanel_count()
    {
        return panel_count;
    }
    public int getBubble_count()
    {
        return bubble_count;
    }
    public int getTranslation_count()
    {
        return translation_count;
    }
    public int getTime_server()
    {
        return time_server;
    }

    
    /**
     * The hash comes from username and language alone, so profiles that share both values but
     * differ in id, counts or links get the same hash.
     */
    public int hashCode()
    {
        return HashcodeUtils.hashcode(username, language);
    }
}
