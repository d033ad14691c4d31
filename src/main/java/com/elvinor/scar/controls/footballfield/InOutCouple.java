/*
 * Pairs an incoming and an outgoing player with a minute, sorts pairs by ascending minute, and
 * formats either side as shirt and name, or as an empty string when that side is null.
 */
package com.elvinor.scar.controls.footballfield;

public class InOutCouple implements Comparable<InOutCouple> {
	private PitchPlayer inPlayer;
	private PitchPlayer outPlayer;
	private int minute;

	public InOutCouple(PitchPlayer inPlayer, PitchPlayer outPlayer, int minute) {
		this.inPlayer = inPlayer;
		this.outPlayer = outPlayer;
		this.minute = minute;
	}

	/**
	 * A minute of 0 counts as incomplete.
	 */
	public boolean isComplete() {
		return (inPlayer != null && outPlayer != null && minute != 0);
	}

	public int getMinute() {
		return minute;
	}

	public String prettyOutPlayer() {
		if (outPlayer != null) {
			return outPlayer.shirtAndName();
		} else {
			return "";
		}
	}

	public String prettyInPlayer() {
		if (inPlayer != null) {
			return inPlayer.shirtAndName();
		} else {
			return "";
		}
	}

	@Override
	public int compareTo(InOutCouple e) {
		return this.getMinute() - e.getMinute();
	}
}
