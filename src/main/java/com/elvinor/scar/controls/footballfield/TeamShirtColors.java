/*
 * Holds the two teams' inner and outer shirt colors as strings, each falling back to a fixed
 * default when given null or an empty string; FootballField.drawPlayers passes them to
 * Color.parseColor.
 */
package com.elvinor.scar.controls.footballfield;

public class TeamShirtColors {

	String teamAInternalColor;
	String teamBInternalColor;
	String teamAExternalColor;
	String teamBExternalColor;

	/**
	 * Parameters run A internal, B internal, A external, B external, so callers must keep that
	 * order. A non-empty string is kept unchecked and is only parsed when drawPlayers uses it.
	 */
	public TeamShirtColors(String teamAInternalColor, String teamBInternalColor, String teamAExternalColor, String teamBExternalColor) {

		// default shirt colors
		this.teamAInternalColor = "#FF0000";
		this.teamBInternalColor = "#0000FF";
		this.teamAExternalColor = "#FFFFFF";
		this.teamBExternalColor = "#FFFFFF";

		if (teamAInternalColor != null && !teamAInternalColor.equals("")) {
			this.teamAInternalColor = teamAInternalColor;
		}
		if (teamAExternalColor != null && !teamAExternalColor.equals("")) {
			this.teamAExternalColor = teamAExternalColor;
		}
		if (teamBInternalColor != null && !teamBInternalColor.equals("")) {
			this.teamBInternalColor = teamBInternalColor;
		}
		if (teamBExternalColor != null && !teamBExternalColor.equals("")) {
			this.teamBExternalColor = teamBExternalColor;
		}
	}

	public String getTeamAInternalColor() {
		return teamAInternalColor;
	}

	public String getTeamBInternalColor() {
		return teamBInternalColor;
	}

	public String getTeamAExternalColor() {
		return teamAExternalColor;
	}

	public String getTeamBExternalColor() {
		return teamBExternalColor;
	}

	@Override
	public String toString() {
		return this.teamAInternalColor + " " + this.teamBInternalColor + " " + this.teamAExternalColor + " " + this.teamBExternalColor;
	}
}
