/*
 * A message that carries a type string, a raw social network id and up to two string parameters
 * through the game's message system. The constants give the type values for social-network
 * requests. The three-argument constructor passes to the four-argument one with a null second
 * parameter. The fields are set only in that constructor and are read back through the getters.
 */
package ru.pelraro.games.BattleCore.messages;

public class SocialHelperMessage extends GameMessage
{
	/**
	 * Each type value is the class name, a dot, and the constant's own name, so all the values in
	 * this class differ from one another.
	 */
	public static final String LOAD_PHOTOS_FOR_USERS = "SocialHelperMessage.LOAD_PHOTOS_FOR_USERS";

	public static final String LOGIN_REQUEST_FROM_USER = "SocialHelperMessage.LOGIN_REQUEST_FROM_USER";
	
	public static final String GET_FRIENDS_IDS_REQUEST_FROM_USER = "SocialHelperMessage.GET_FRIENDS_IDS_REQUEST_FROM_USER";
	
	public static final String CHECK_FRIENDS_PERMISSIONS = "SocialHelperMessage.CHECK_FRIENDS_PERMISSIONS";
	
	public static final String GET_USER_ID_REQUEST_FROM_USER = "SocialHelperMessage.GET_USER_ID_REQUEST_FROM_USER";

	public static final String LIKE_POST_REQUEST_FROM_USER = "SocialHelperMessage.LIKE_POST_REQUEST_FROM_USER";
	public static final String CHECK_LIKE_FOR_POST_REQUEST_FROM_USER = "SocialHelperMessage.CHECK_LIKE_FOR_POST_REQUEST_FROM_USER";

	public static final String SHARE_POST_REQUEST_FROM_USER = "SocialHelperMessage.SHARE_POST_REQUEST_FROM_USER";
	public static final String CHECK_SHARE_FOR_POST_REQUEST_FROM_USER = "SocialHelperMessage.CHECK_SHARE_FOR_POST_REQUEST_FROM_USER";
	public static final String SEND_POST_REQUEST_FROM_USER = "SocialHelperMessage.SEND_POST_REQUEST_FROM_USER";
	public static final String INVITE_FRIEND_REQUEST_FROM_USER = "SocialHelperMessage.INVITE_FRIEND_REQUEST_FROM_USER";

	public static final String SEND_PICTURE = "SocialHelperMessage.SEND_PICTURE";

	/**
	 * Both constructors overwrite the initial 0, so every instance holds the value the caller
	 * passed.
	 */
	private int rawSocialNetId = 0;
	private String stringParameter;
	/**
	 * Stays null when the three-argument constructor was used, so readers of
	 * getSecondStringParameter must handle null.
	 */
	private String secondStringParameter;

	public SocialHelperMessage(String type, int rawSocialNetId, String stringParameter)
	{
		// A null second parameter here means that callers needing only one string can skip it.
		this(type, rawSocialNetId, stringParameter, null);
	}

	public int getRawSocialNetId()
	{
		return rawSocialNetId;
	}

	public String getSecondStringParameter()
	{
		return secondStringParameter;
	}
	
	public String getStringParameter()
	{
		return stringParameter;
	}
	
	public SocialHelperMessage(String type, int rawSocialNetId, String stringParameter, String secondStringParameter)
	{
		super(type);
		this.rawSocialNetId = rawSocialNetId;
		this.stringParameter = stringParameter;
		this.secondStringParameter = secondStringParameter;
	}
}
