/*
 * UserData holds the linked account (mail, password, connection type), its metadata and the user's
 * rights: the ids of the subscribed products and of the valid subscriptions. The constructor loads
 * all of them from shared preferences. Every later change, made through setters, reset or the live
 * collection from getSubscribedProducts, stays in memory until save writes it. When the
 * persistence flag is false, save keeps only the flag, so the next instance starts with nulls and
 * empty sets. The flag for a successful rights update is never stored and starts false in each
 * instance.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The account the device is linked with and the user's rights, kept in the "AccountPref"
 * preferences; a user data that is not persistent keeps only its flag there.
 */
public class UserData
{
	private static final String ACCOUNT_PREF = "AccountPref";

	private String _userMail;

	private String _password;

	private ConnectionHelper.AccountConnectionType _accountConnectionType;

	private String _metadatas;

	private boolean _isUserDataPersistent;

	private boolean _isUserRightUpdatedSuccessfully;

	private Set<String> _subscribedProducts;

	private Set<String> _validSubscriptions;

	UserData(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		_userMail = prefs.getString("UserMail", null);
		_password = prefs.getString("UserPassword", null);
		String type = prefs.getString("AccountConnectionType", null);
		// valueOf throws IllegalArgumentException when the stored name matches no constant of
		// AccountConnectionType.
		_accountConnectionType = type != null ? ConnectionHelper.AccountConnectionType.valueOf(type) : null;
		_metadatas = prefs.getString("AccountMetadatas", null);
		// With no stored value, the data counts as persistent.
		_isUserDataPersistent = prefs.getBoolean("UserDataPersistent", true);
		// The set from getStringSet must not be modified, so it is copied. This lets reset,
		// setSubscriptionValid and callers of getSubscribedProducts change it in place.
		_subscribedProducts = new HashSet<String>(prefs.getStringSet("SubscribedProducts", new HashSet<String>()));
		_validSubscriptions = new HashSet<String>(prefs.getStringSet("ValidSubscriptions", new HashSet<String>()));
	}

	public void save(Context c)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE).edit();
		// The flag is written in both branches, so a later construction reads the same choice.
		editor.putBoolean("UserDataPersistent", _isUserDataPersistent);
		if (_isUserDataPersistent)
		{
			editor.putString("UserMail", _userMail).putString("UserPassword", _password)
					.putString("AccountConnectionType", _accountConnectionType != null ? _accountConnectionType.name() : null)
					.putString("AccountMetadatas", _metadatas).putStringSet("SubscribedProducts", _subscribedProducts)
					.putStringSet("ValidSubscriptions", _validSubscriptions);
		}
		else
		{
			// Removing the keys makes the constructor fall back to null and to empty sets, as
			// after reset.
			editor.remove("UserMail").remove("UserPassword").remove("AccountConnectionType").remove("AccountMetadatas")
					.remove("SubscribedProducts").remove("ValidSubscriptions");
		}
		// commit writes synchronously and blocks the calling thread until the preferences are on
		// disk.
		editor.commit();
	}

	void setUser(String mail, String password, ConnectionHelper.AccountConnectionType type)
	{
		_userMail = mail;
		_password = password;
		_accountConnectionType = type;
	}

	/**
	 * Forgets the account and the rights; the persistence flag stays.
	 */
	void reset()
	{
		setUser(null, null, null);
		_metadatas = null;
		_isUserRightUpdatedSuccessfully = false;
		// Clearing in place keeps the same set object, so a collection already handed out by
		// getSubscribedProducts is emptied too.
		_subscribedProducts.clear();
		_validSubscriptions.clear();
	}

	public String getUserMail()
	{
		return _userMail;
	}

	public String getPassword()
	{
		return _password;
	}

	/**
	 * @return the MD5 of the mail in hexadecimal, empty when no account is linked
	 */
	public String getCryptedMail()
	{
		return md5(_userMail);
	}

	public ConnectionHelper.AccountConnectionType getAccountConnectionType()
	{
		return _accountConnectionType;
	}

	public String getMetadatas()
	{
		return _metadatas;
	}

	public void setMetadatas(String metadatas)
	{
		_metadatas = metadatas;
	}

	public boolean isUserDataPersistent()
	{
		return _isUserDataPersistent;
	}

	public void setIsUserDataPersistent(boolean isUserDataPersistent)
	{
		_isUserDataPersistent = isUserDataPersistent;
	}

	/**
	 * @return whether the last update of the rights reached the server
	 */
	public boolean isUserRightUpdatedSuccessfully()
	{
		return _isUserRightUpdatedSuccessfully;
	}

	void setUserRightUpdatedSuccessfully(boolean success)
	{
		_isUserRightUpdatedSuccessfully = success;
	}

	/**
	 * @return the ids of the subscribed products, to be changed in place
	 */
	public Collection<String> getSubscribedProducts()
	{
		return _subscribedProducts;
	}

	public void setSubscriptionValid(String subscriptionId, boolean isValid)
	{
		if (isValid)
			_validSubscriptions.add(subscriptionId);
		else
			_validSubscriptions.remove(subscriptionId);
	}

	public boolean isSubscriptionValid(String subscriptionId)
	{
		return _validSubscriptions.contains(subscriptionId);
	}

	static String md5(String text)
	{
		if (text == null || text.length() == 0)
			return "";
		try
		{
			// The text is lowercased with the default locale before hashing, so mails that differ
			// only in case give the same digest.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toLowerCase().getBytes("UTF-8"));
			// BigInteger drops leading zero digits, so %032x pads to the full 32 hex characters;
			// signum 1 keeps the value positive. A digest whose first byte is 0x0f would otherwise
			// print as 31 digits.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (Exception e)
		{
			// Checked exceptions from getInstance and getBytes are rethrown unchecked, so callers
			// need no try block.
			throw new IllegalStateException(e);
		}
	}
}
