/*
 * Logs any uncaught exception with a timestamp and stack trace, then passes it to whatever default
 * handler existed when this object was built. When the exception is a Game.InvalidTurnException,
 * the log also carries the deal and the levels of the left and right players. All the text is
 * collected in memory and written as one Android error log entry.
 */
package com.fendezo.ui.service;

import android.util.Log;

import com.fendezo.core.game.Game;
import com.fendezo.core.game.PlayerType;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;

public class PrefUncaughtExceptionHandler implements
	Thread.UncaughtExceptionHandler
{
	/**
	 * Captured once in the constructor, so the chain reaches the default that was installed before
	 * this handler; it is null if none was set at that moment.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	PrefUncaughtExceptionHandler()
	{
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Logging runs first because the delegated handler may end the process, and then nothing
		// after it would run.
		logException(ex);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	private void logException(Throwable ex)
	{
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		writer.print("Date: ");
		writer.println(new Date(System.currentTimeMillis()).toLocaleString());
		writer.println("Exception:");
		ex.printStackTrace(writer);
		// Only this exception type carries a Game, so only it adds the deal and both computer
		// player levels to the report.
		if (ex instanceof Game.InvalidTurnException)
		{
			Game game = ((Game.InvalidTurnException) ex).getGame();
			writer.print("Deal: ");
			writer.println(game.getGameState().getDeal());
			writer.println("Left player: ");
			writer.println(game.getPlayerLevel(PlayerType.LEFT));
			writer.println("Right player: ");
			writer.println(game.getPlayerLevel(PlayerType.RIGHT));
		}
		Log.e("PrefUncaughtException", out.toString());
	}
}
