/*
 * Sends analytics events through the Facebook AppEventsLogger for level-ups, purchases and
 * tutorial completion. All static methods share one logger, which is created lazily from the
 * Cocos2dx context. logPurchase looks up the price of a SKU in Configuration and logs the
 * purchase. It then logs nested time-bucket events based on how long ago the player registered,
 * each tagged with the character level read from native code. As a message receiver it acts only
 * on tutorial-complete messages.
 */
package ru.pelraro.games.BattleCore.modules;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

import ru.pelraro.games.BattleCore.BattleCoreActivity;
import ru.pelraro.games.BattleCore.Configuration;
import ru.pelraro.games.BattleCore.messages.IMessage;
import ru.pelraro.games.BattleCore.messages.IMessageReceiver;
import ru.pelraro.games.BattleCore.messages.TutorialCompleteMessage;

public class FBTrackingModule implements IMessageReceiver
{
	private static AppEventsLogger appEventsLogger;

	/**
	 * logPurchase sets this just before it logs the bucket events, and logPurchaseEvent reads it,
	 * so it always holds the level fetched by the most recent purchase.
	 */
	private static int characterLevel;

	/**
	 * Creates the logger on first use and reuses it for every later event.
	 */
	private static AppEventsLogger getAppEventsLogger()
	{
		if (appEventsLogger == null)
		{
			appEventsLogger = AppEventsLogger.newLogger(Cocos2dxActivity.getContext());
		}
		return appEventsLogger;
	}

	public static boolean isEnabled()
	{
		// True only on API levels above FROYO (API 8).
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
	}

	public static void logLevel(int value)
	{
		Bundle params = new Bundle();
		params.putString("fb_level", "" + value);
		getAppEventsLogger().logEvent("fb_mobile_level_achieved", params);
	}

	public static void logPurchase(String sku)
	{
		// Any exception inside, including from the native calls, is swallowed silently. A failure
		// partway through leaves only the events logged before it.
		try
		{
			HashMap<String, Double> skuToPrice = Configuration.getSkuToPrice();
			// A null SKU, or one with no price in the configuration, logs nothing.
			if (sku != null && skuToPrice.containsKey(sku))
			{
				BigDecimal value = BigDecimal.valueOf(skuToPrice.get(sku));
				getAppEventsLogger().logPurchase(value, Currency.getInstance("USD"));

				// Seconds since registration: the current Unix time in seconds minus the
				// registration timestamp from native code.
				int deltaTime = (int) (System.currentTimeMillis() / 1000) - getRegistrationTimestamp();
				characterLevel = getCharacterLevel();
				// The events nest. Every priced purchase logs PurchasesAll, and the more recent
				// the registration, the more of the 28D, 7D and 1D events follow. Example: a
				// deltaTime of 3 days (259200 s) is within 2419200 and 604800 but above 86400, so
				// the purchase logs All, 28D and 7D, then returns before 1D.
				logPurchaseEvent("PurchasesAll", value.doubleValue());
				if (deltaTime > 60 * 60 * 24 * 28)
					return;
				logPurchaseEvent("Purchases28D", value.doubleValue());
				if (deltaTime > 60 * 60 * 24 * 7)
					return;
				logPurchaseEvent("Purchases7D", value.doubleValue());
				if (deltaTime > 60 * 60 * 24)
					return;
				logPurchaseEvent("Purchases1D", value.doubleValue());
			}
		} catch (Exception e)
		{
		}
	}

	private static void logPurchaseEvent(String eventName, double value)
	{
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", "USD");
		parameters.putString("fb_level", "" + characterLevel);
		getAppEventsLogger().logEvent(eventName, value, parameters);
	}

	private static void logTutorialCompleted()
	{
		getAppEventsLogger().logEvent("fb_mobile_tutorial_completion");
	}
	
	public boolean handleMessage(IMessage message)
	{
		try
		{
			if (message.getType().equals(TutorialCompleteMessage.MESSAGE_TYPE))
			{
				logTutorialCompleted();
			}
		} catch (Exception e)
		{

			Log.d(BattleCoreActivity.TAG, e.getMessage() == null ? "null" : e.getMessage());
			e.printStackTrace();
		}

		// Returns false for every message, including one it has just handled.
		return false;
	}

	/**
	 * Implemented in native code and read only by logPurchase.
	 */
	public static native int getCharacterLevel();

	public static native int getRegistrationTimestamp();
}
