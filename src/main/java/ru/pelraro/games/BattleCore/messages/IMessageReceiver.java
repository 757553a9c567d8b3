package ru.pelraro.games.BattleCore.messages;

/**
 * Receives every dispatched message; returning true consumes it, so later receivers don't see it.
 */
public interface IMessageReceiver
{
	/**
	 * Called on the dispatching thread; returning false hands the message to the next receiver.
	 */
	boolean handleMessage(IMessage message);
}
