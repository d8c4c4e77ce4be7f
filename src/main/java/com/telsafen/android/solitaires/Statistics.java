/*
 * Keeps one game's wins, losses, best time, winning streaks and a running time average, and
 * formats them for display. A result counts only between setGameStartedFlag and the next win or
 * lose. That call clears the flag and saves the numbers through the activity's storage under the
 * game's id, so a second result for the same deal is ignored. The same seven values load from a
 * Storage.Statistics row or a database cursor, and go into ContentValues under matching column
 * names. Times are seconds, shown as m:ss below 3600 and h:mm:ss from 3600.
 */
package com.telsafen.android.solitaires;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.telsafen.android.storage.Storage;

@SuppressLint("DefaultLocale")
public class Statistics {

	int mWins;
	int mLosses;
	/**
	 * 0 means no best time yet.
	 */
	int mBestTime;
	private int mCurrentSeries;
	private int mBestSeries;
	private int mAverageTime;
	private int mAverageCount;
	private boolean mGameStarted = false;

	/**
	 * Leaves mGameStarted as it is, so a deal already counted as started still records its result.
	 */
	public void clear()
	{
		mAverageCount = 0;
		mAverageTime = 0;
		mBestSeries = 0;
		mCurrentSeries = 0;
		mBestTime = 0;
		mLosses = 0;
		mWins = 0;
	}

	public String getWins()
	{
		// With no games at all the text is a plain "0" without a percentage.
		if (mWins == 0)
			return (mLosses == 0) ? "0" : "0 (0.00%)";
		else if (mLosses == 0)
			return String.format("%d (100.00%%)", mWins);
		
		// Hundredths of a percent in integer math, truncated: 2 wins and 1 loss give 20000 / 3 =
		// 6666, shown as "2 (66.66%)".
		int percent = (mWins * 10000) / (mWins + mLosses);
		return String.format("%d (%d.%02d%%)", mWins, percent / 100, percent % 100);
	}

	public String getLosses()
	{
		if (mLosses == 0)
			return (mWins == 0) ? "0" : "0 (0.00%)";
		else if (mWins == 0)
			return String.format("%d (100.00%%)", mLosses);
		
		// Taken as the rest of the win share, so the two shares add to 100.00%: 1 loss beside 2
		// wins gives 3334, "1 (33.34%)".
		int percent = 10000 - (mWins * 10000) / (mWins + mLosses);
		return String.format("%d (%d.%02d%%)", mLosses, percent / 100, percent % 100);
	}

	public String getTotal()
	{  return Integer.toString(mWins + mLosses);  }

	public String getBestTime()
	{  return (mBestTime == 0) ? "-" : getTimeText(mBestTime);  }

	public String getCurrentSeries()
	{  return Integer.toString(mCurrentSeries);  }

	public String getBestSeries()
	{  return Integer.toString(mBestSeries);  }

	/**
	 * With no averaged wins, an existing best time counts as the single sample; with neither, "-"
	 * is shown.
	 */
	public String getAverageTime()
	{
		int total = 0;
		int count = 0;
		if (mAverageCount == 0) {
			if (mBestTime > 0) {
				total = mBestTime;
				count = 1;
			}
		} else {
			total = mAverageTime;
			count = mAverageCount;
		}
		
		// Integer division: a total of 250 over 2 wins gives 125, shown as "2:05".
		return (count == 0) ? "-" : getTimeText(total / count);
	}

	private String getTimeText(int time)
	{
		return (time < 3600)
			? String.format("%d:%02d", time / 60, time % 60)
			: String.format("%d:%02d:%02d", time / 3600, (time % 3600) / 60, time % 60);
	}

	public void win(GamePlay game, int time)
	{
		if (mGameStarted) {
			mWins++;
			mCurrentSeries++;
			if (mCurrentSeries > mBestSeries)
				mBestSeries = mCurrentSeries;

			// When averaging starts and a best time from earlier wins already exists, that best
			// time is seeded as one sample. A first win of 100 s gives total 100, count 1.
			if ((mAverageCount == 0) && (mBestTime > 0)) {
				mAverageTime = mBestTime;
				mAverageCount++;			
			} 
			
			// A time of 0 or less never becomes the best, but it is still added to the average.
			if ((time > 0) && ((mBestTime <= 0) || (time < mBestTime)))
				mBestTime = time;
			
			mAverageTime += time;
			mAverageCount++;

			mGameStarted = false;
			store(game);
		}
		// Runs whether or not this win was counted.
		game.getActivity().getBackup().backupBySchedule();
	}

	public void lose(GamePlay game)
	{
		if (mGameStarted) {
			mLosses++;
			mCurrentSeries = 0;
			mGameStarted = false;
			store(game);
		}
	}

	/**
	 * The game's row of the program's storage.
	 */
	public void load(Storage.Statistics statistics)
	{
		mWins = statistics.getWins();
		mLosses = statistics.getLosses();
		mBestTime = statistics.getBestTime();
		mCurrentSeries = statistics.getSeries();
		mBestSeries = statistics.getBestSeries();
		mAverageTime = statistics.getAverageTime();
		mAverageCount = statistics.getAverageCount();
	}

	public void store(GamePlay game)
	{
		game.getActivity().getStorage().storeStatistics(game.getGameInfo().getId(), new Storage.Statistics(mWins,
				mLosses, mBestTime, mCurrentSeries, mBestSeries, mAverageTime, mAverageCount));
	}

	/**
	 * The keys match the columns read by load(Cursor).
	 */
	public void getContentValues(ContentValues values)
	{
		values.put("wins", mWins);
		values.put("losses", mLosses);
		values.put("best_time", mBestTime);
		values.put("series", mCurrentSeries);
		values.put("best_series", mBestSeries);
		values.put("average_time", mAverageTime);
		values.put("average_count", mAverageCount);
	}

	public void load(Cursor info)
	{
		mWins = info.getInt(info.getColumnIndexOrThrow("wins"));
		mLosses = info.getInt(info.getColumnIndexOrThrow("losses"));
		mBestTime = info.getInt(info.getColumnIndexOrThrow("best_time"));
		mCurrentSeries = info.getInt(info.getColumnIndexOrThrow("series"));
		mBestSeries = info.getInt(info.getColumnIndexOrThrow("best_series"));
		mAverageTime = info.getInt(info.getColumnIndexOrThrow("average_time"));
		mAverageCount = info.getInt(info.getColumnIndexOrThrow("average_count"));
	}

	/**
	 * Must be called when a deal starts; without it, win and lose change nothing.
	 */
	public void setGameStartedFlag()
	{  mGameStarted = true;  }
}
