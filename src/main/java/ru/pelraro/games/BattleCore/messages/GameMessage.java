package ru.pelraro.games.BattleCore.messages;

/**
 * A message that is only its type; the base of the messages that carry more.
 */
public class GameMessage implements IMessage
{
	private final String type;

	/**
	 * Receivers match on this string alone, and it never changes for the message's life.
	 */
	public GameMessage(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
