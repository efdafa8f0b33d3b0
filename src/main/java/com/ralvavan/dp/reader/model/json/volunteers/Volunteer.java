/*
 * Holds one volunteer's id, name, avatar, languages, translation, panel and bubble counts and a
 * role string; only the role can be changed after creation.
 */
package com.ralvavan.dp.reader.model.json.volunteers;

import com.ralvavan.utils.HashcodeUtils;

import java.util.List;

public class Volunteer
{
	/**
	 * These are the role values in this class, but setRole stores any string it is given.
	 */
	public static final String MANAGER = "MANAGER";
	public static final String MODERATOR = "MODERATOR";
	public static final String MEMBER = "MEMBER";
	public static final String NON_TEAM = "NON_TEAM";

	private int user_id;
	private String name;
	private String language;
	private List<String> languages;
	private int nb_translation;
	private int nb_panel;
	private int nb_bubble;
	private String avatar;
	private String _role;

	public int getUserId()
	{
		return user_id;
	}

	public String getName()
	{
		return name;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public String getLanguage()
	{
		return language;
	}

	public List<String> getLanguageList()
	{
		return languages;
	}

	public int getNbTranslation()
	{
		return nb_translation;
	}

	public int getNbPanel()
	{
		return nb_panel;
	}

	public int getNbBubble()
	{
		return nb_bubble;
	}

	public String getRole()
	{
		return _role;
	}

	public void setRole(String role)
	{
		this._role = role;
	}

	/**
	 * The hash depends only on user_id, so two Volunteer objects with the same id hash alike even
	 * when their names or counts differ.
	 */
	public int hashCode()
	{
		return HashcodeUtils.hashcode(user_id);
	}
}
