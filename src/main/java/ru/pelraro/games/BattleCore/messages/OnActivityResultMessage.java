package ru.pelraro.games.BattleCore.messages;

import android.content.Intent;

/**
 * An activity result of BattleCoreActivity, handed on to the modules that started the activity.
 */
public class OnActivityResultMessage extends GameMessage
{
	public static final String MESSAGE_TYPE = "OnActivityResultMessage.MESSAGE_TYPE";

	/**
	 * The request code the starting module chose, which lets each module pick out its own results.
	 */
	private final int requestCode;
	private final int resultCode;
	/**
	 * May be null, since Android passes null data when the finished activity returned no intent.
	 */
	private final Intent data;

	public OnActivityResultMessage(int requestCode, int resultCode, Intent data)
	{
		super(MESSAGE_TYPE);
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode()
	{
		return requestCode;
	}

	public int getResultCode()
	{
		return resultCode;
	}

	public Intent getData()
	{
		return data;
	}
}
