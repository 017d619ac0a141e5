package com.jalrovex.data;

import java.util.ArrayList;

/**
 * Sign-in state: the days already signed, today's date and the total score.
 */
public class SignInResult {
	private ArrayList<SignInDay> signedDays;
	/**
	 * Dates are ints, so todayDate can be compared directly with each SignInDay date.
	 */
	private int todayDate;
	private int totalScore;

	public ArrayList<SignInDay> getSignedDays() {
		return signedDays;
	}

	public void setSignedDays(ArrayList<SignInDay> signedDays) {
		this.signedDays = signedDays;
	}

	public int getTodayDate() {
		return todayDate;
	}

	public void setTodayDate(int todayDate) {
		this.todayDate = todayDate;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public static class SignInDay {
		private int date;

		public int getDate() {
			return date;
		}

		public void setDate(int date) {
			this.date = date;
		}
	}
}
