package ru.pelraro.games.BattleCore.messages;

import ru.pelraro.mrgservice.MRGSPurchaseItem;

/**
 * Sent when a purchase has completed and its receipt was accepted, with the purchased item.
 */
public class PurchaseCompleteMessage extends GameMessage
{
	public static final String MESSAGE_TYPE = "PurchaseCompleteMessage.MESSAGE_TYPE";

	/**
	 * Every receiver that sees this message gets the same item object.
	 */
	private final MRGSPurchaseItem item;

	public PurchaseCompleteMessage(MRGSPurchaseItem item)
	{
		super(MESSAGE_TYPE);
		this.item = item;
	}

	public MRGSPurchaseItem getItem()
	{
		return item;
	}
}
