package ru.pelraro.games.BattleCore.messages;

/**
 * A message passed between the game's modules; receivers match it by its type string.
 */
public interface IMessage
{
	/**
	 * Receivers compare this with equals, so two message kinds must not share a type string.
	 */
	String getType();
}
