package ru.pelraro.games.BattleCore.messages;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message to the receivers in the order they were added, on the caller's thread,
 * until one of them consumes it.
 */
public class SharedMessageDispatcher
{
	private static final SharedMessageDispatcher instance = new SharedMessageDispatcher();

	/**
	 * Copy-on-write, so a receiver added during a dispatch is not seen by that dispatch, and the
	 * loop never throws ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<IMessageReceiver> receivers = new CopyOnWriteArrayList<IMessageReceiver>();

	public static SharedMessageDispatcher getInstance()
	{
		return instance;
	}

	public void addReceiver(IMessageReceiver receiver)
	{
		// Adding the same receiver twice keeps one entry, so it is not called twice per message.
		receivers.addIfAbsent(receiver);
	}

	public void dispatch(String type)
	{
		dispatchCustomMessage(new GameMessage(type));
	}

	public void dispatchCustomMessage(IMessage message)
	{
		// With no receivers, or none that consume it, the message is dropped without notice.
		for (IMessageReceiver receiver : receivers)
		{
			if (receiver.handleMessage(message))
				return;
		}
	}
}
