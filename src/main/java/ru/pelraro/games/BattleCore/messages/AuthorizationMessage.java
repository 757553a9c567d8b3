package ru.pelraro.games.BattleCore.messages;

/**
 * Sent when the engine has authorized a player, with the player's id.
 */
public class AuthorizationMessage extends GameMessage
{
	/**
	 * Carries the class name, which keeps it apart from the other messages' type strings.
	 */
	public static final String MESSAGE_TYPE = "AuthorizationMessage.MESSAGE_TYPE";

	private final int userId;

	public AuthorizationMessage(int userId)
	{
		super(MESSAGE_TYPE);
		this.userId = userId;
	}

	public int getUserId()
	{
		return userId;
	}
}
