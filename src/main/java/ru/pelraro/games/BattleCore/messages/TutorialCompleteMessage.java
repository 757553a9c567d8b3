package ru.pelraro.games.BattleCore.messages;

/**
 * Sent when the player has finished the tutorial.
 */
public class TutorialCompleteMessage extends GameMessage
{
	public static final String MESSAGE_TYPE = "TutorialCompleteMessage.MESSAGE_TYPE";

	/**
	 * Carries nothing but its type, and receivers match it by MESSAGE_TYPE.
	 */
	public TutorialCompleteMessage()
	{
		super(MESSAGE_TYPE);
	}
}
