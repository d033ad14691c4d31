/*
 * Draws a football pitch: a pitch bitmap stretched over the view, then one team's players in the
 * top half and the other's mirrored into the bottom half, each as a ringed disc with name, shirt
 * number and card, substitution, goal and own-goal markers. configureDimension sets the view
 * height and every pixel size from the screen width, so it must run once layout params exist;
 * until then the sizes are 0. drawPlayers stores the two lists and colors and requests a redraw,
 * and onDraw reads that shared state. findPlayerId maps a tap back into the same percentage
 * coordinates, and a hit is only logged.
 */
package com.elvinor.scar.controls.footballfield;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elvinor.scar.MainActivity;
import com.elvinor.scar.R;
import com.elvinor.scar.utils.BitmapCache;
import com.elvinor.scar.utils.Scar;
import com.elvinor.scar.utils.ElvinorUtils;

import java.util.ArrayList;

public class FootballField extends View implements View.OnTouchListener {

	/**
	 * Thickness in pixels of the outer ring: the inner disc is inset by this amount on every side.
	 */
	final private int					extCircleWidth		= 5;

	/**
	 * drawPlayers replaces these with the caller's lists by reference, so later changes to those
	 * lists show on the next redraw.
	 */
	private ArrayList<PitchPlayer>		arrTeamA;
	private ArrayList<PitchPlayer>		arrTeamB;

	/**
	 * These pixel sizes stay 0 until configureDimension derives them from the screen width.
	 */
	private int							oneCircleDimension				= 0;
	private int							oneCircleInternalFontSize		= 0;
	private int							oneCirclePlayerFontSize			= 0;

	private int							cardDimension					= 0;
	private int							goalDimension					= 0;

	private float						nGoalsDimension					= 0;
	private float						inOutDimension					= 0;

	private Paint						teamAInternalPaint				= new Paint();
	private Paint						teamAExternalPaint				= new Paint();
	private Paint						teamBInternalPaint				= new Paint();
	private Paint						teamBExternalPaint				= new Paint();
	private Paint						genericPaint					= new Paint();
	private Paint						yellowPaint;
	private Paint						redPaint;

	private Paint						playerANumberPaintStyle			= new Paint();
	private Paint						playerBNumberPaintStyle			= new Paint();
	private Paint						playerNamePaintStyle			= new Paint();
	private Paint						nGoalPaintStyle					= new Paint();

	private Bitmap						field;
	private Bitmap						playerIn;
	private Bitmap						playerOut;
	private Bitmap						goalImage;
	private Bitmap						autogoalImage;

	private Rect						fieldRect;
	private Rect						goalRect;
	private Rect						inOutIconRect;
	private Rect						dest;

	/**
	 * Sets the layout height to the value from getScreenWidth divided by 0.668, which keeps a
	 * fixed tall ratio: for 1080 that is 1080 / 0.668 = 1616.7, truncated to 1616. getLayoutParams
	 * must already return params here, or the assignment throws a NullPointerException.
	 */
	private void setNewHeight() {
		MainActivity scar = Scar.getInstance();
		int screenhalfWidth = ElvinorUtils.getScreenWidth(scar);
		float divisor = 0.668F;
		int newHeight = (int) (screenhalfWidth / divisor);
		ViewGroup.LayoutParams parameter = getLayoutParams();
		parameter.height = newHeight;
		setLayoutParams(parameter);
	}

	/**
	 * Loads the pitch from the shared cache, decodes the four icons, sets fixed colors on the
	 * paints and registers the view as its own touch listener. The text sizes set here come from
	 * fields that are still 0; configureDimension replaces them.
	 */
	public FootballField(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();

		arrTeamA = new ArrayList<PitchPlayer>();
		arrTeamB = new ArrayList<PitchPlayer>();
		field = BitmapCache.INSTANCE.getFootballFieldPitch(resources);
		autogoalImage = BitmapFactory.decodeResource(resources, R.drawable.autogoal_icon);
		goalImage = BitmapFactory.decodeResource(resources, R.drawable.goal_icon);
		playerIn = BitmapFactory.decodeResource(resources, R.drawable.arrow_sub_in);
		playerOut = BitmapFactory.decodeResource(resources, R.drawable.arrow_sub_out);

		genericPaint.setAntiAlias(true);

		playerANumberPaintStyle.setColor(Color.WHITE);
		playerANumberPaintStyle.setAntiAlias(true);
		nGoalPaintStyle.setColor(Color.WHITE);
		playerANumberPaintStyle.setTextSize(oneCircleInternalFontSize);

		playerBNumberPaintStyle.setColor(Color.WHITE);
		playerBNumberPaintStyle.setTextSize(oneCircleInternalFontSize);
		playerBNumberPaintStyle.setAntiAlias(true);

		playerNamePaintStyle.setColor(Color.BLACK);
		playerNamePaintStyle.setTextSize(oneCirclePlayerFontSize);
		playerNamePaintStyle.setAntiAlias(true);

		yellowPaint = new Paint();
		yellowPaint.setColor(Color.parseColor("#F7E100"));
		yellowPaint.setAntiAlias(true);
		redPaint = new Paint();
		redPaint.setColor(Color.parseColor("#F0201B"));
		redPaint.setAntiAlias(true);

		playerNamePaintStyle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		playerNamePaintStyle.setAntiAlias(true);
		// Source rectangles for scaling in drawBitmap. inOutIconRect is measured on the in arrow
		// but also used for the out arrow, so the two icons are expected to share a size.
		fieldRect = new Rect(0, 0, field.getWidth() - 1, field.getHeight() - 1);
		goalRect = new Rect(0, 0, goalImage.getWidth() - 1, goalImage.getHeight() - 1);
		inOutIconRect = new Rect(0, 0, playerIn.getWidth() - 1, playerIn.getHeight() - 1);

		// getWidth and getHeight are still 0 during construction; onDraw resets this rectangle to
		// the real bounds before each use.
		dest = new Rect(0, 0, getWidth(), getHeight());
		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Uses the layout height written by setNewHeight rather than getHeight, so the pitch is
		// stretched to exactly that height.
		dest.set(0, 0, getWidth(), getLayoutParams().height);

		canvas.drawBitmap(field, fieldRect, dest, null);
		// Team A is drawn before team B, so where circles overlap, team B's are on top.
		drawTeam(arrTeamA, canvas, getLayoutParams().height, true);
		drawTeam(arrTeamB, canvas, getLayoutParams().height, false);
	}

	/**
	 * Positions are percentages: x of the view width and y of half the total height. Team A maps
	 * into the top half, and team B is mirrored on both axes into the bottom half. With width
	 * 1080, height 1616, circle 108 and a player at (25, 50), the centre is (270, 404) for A and
	 * (810, 1212) for B. The circle's top-left corner is the centre minus 54 on each axis.
	 */
	private void drawTeam(ArrayList<PitchPlayer> arrTeam, Canvas canvas, int totalHeight, boolean homeTeam) {
		for (PitchPlayer player : arrTeam) {
			// Players flagged isIn are not drawn on the pitch.
			if (player.isIn()) {
				continue;
			}
			// Positions go through string concatenation and parseInt, so getXPos and getYPos must
			// render as whole numbers; text such as "12.5" throws NumberFormatException.
			int xIntPos = Integer.parseInt(player.getXPos() + "");
			int yIntPos = Integer.parseInt(player.getYPos() + "");

			float halfHeight = (float) totalHeight / 2.0f;
			float xPos = (float) xIntPos / (float) 100 * getWidth();
			float yPos = ((float) yIntPos / 100.0f) * halfHeight;
			if (!homeTeam) {
				xPos = getWidth() - xPos;
				// The added and subtracted halfHeight cancel, leaving totalHeight - yPos, so the
				// row is measured upward from the bottom edge.
				yPos = totalHeight - (yPos + halfHeight - halfHeight);
			}
			xPos -= oneCircleDimension / 2f;
			yPos -= oneCircleDimension / 2f;

			drawCircleElement(canvas, (int) xPos, (int) yPos, player, homeTeam);
		}

	}

	/**
	 * Derives every size from the screen width with integer division and must be called before the
	 * first useful draw. For width 1080 this gives number font 49, name font 38, circle 108, card
	 * 45, goal icon 41, arrow 21.6, and goal badge 40 with text size 33.3.
	 */
	public void configureDimension() {
		setNewHeight();
		MainActivity scar = Scar.getInstance();
		int screenWidth = ElvinorUtils.getScreenWidth(scar);

		oneCircleInternalFontSize = screenWidth / 22;
		playerANumberPaintStyle.setTextSize(oneCircleInternalFontSize);

		playerBNumberPaintStyle.setTextSize(oneCircleInternalFontSize);

		oneCirclePlayerFontSize = screenWidth / 28;
		playerNamePaintStyle.setTextSize(oneCirclePlayerFontSize);

		oneCircleDimension = screenWidth / 10;
		cardDimension = screenWidth / 24;
		inOutDimension = screenWidth / 50f;
		goalDimension = screenWidth / 26;

		// screenWidth / 27 is integer division, so the fraction is lost before the value widens to
		// float.
		nGoalsDimension = screenWidth / 27;
		nGoalPaintStyle.setTextSize(nGoalsDimension * 5 / 6);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot parse; by then the
	 * lists are already replaced but invalidate is not reached. Shirt numbers take the external
	 * color, so they stand out against the internal disc.
	 */
	public void drawPlayers(ArrayList<PitchPlayer> teamA, ArrayList<PitchPlayer> teamB, TeamShirtColors colors) {
		this.arrTeamA = teamA;
		this.arrTeamB = teamB;
		int teamAExternal = Color.parseColor(colors.getTeamAExternalColor());
		int teamBExternal = Color.parseColor(colors.getTeamBExternalColor());
		teamAInternalPaint.setColor(Color.parseColor(colors.getTeamAInternalColor()));
		teamAExternalPaint.setColor(teamAExternal);
		teamBInternalPaint.setColor(Color.parseColor(colors.getTeamBInternalColor()));
		teamBExternalPaint.setColor(teamBExternal);

		teamAInternalPaint.setAntiAlias(true);
		teamAExternalPaint.setAntiAlias(true);
		teamBInternalPaint.setAntiAlias(true);
		teamBExternalPaint.setAntiAlias(true);

		playerANumberPaintStyle.setColor(teamAExternal);
		playerBNumberPaintStyle.setColor(teamBExternal);

		// Schedules onDraw so the new lists and colors appear.
		invalidate();
	}

	private float getTextWidth(String text, Paint paint) {
		return paint.measureText(text);
	}

	/**
	 * Players whose role is "Coach" are skipped, so getRole and getName must not return null. The
	 * name keeps only the text after the first dot, and names over 10 characters are cut to 9 plus
	 * "..". For example, "J.Abcdefghijk" becomes "Abcdefghijk" (11 characters) and then
	 * "Abcdefghi..".
	 */
	private void drawCircleElement(Canvas canvas, int posX, int posY, PitchPlayer player, boolean isTeamA) {
		if (player.getRole().equals("Coach")) {
			return;
		}

		int goalNumber = player.getGoalValue();
		boolean isAutogoal = false;
		if (player.getAutoGoal() != 0) {
			isAutogoal = true;
		}

		boolean hasRCard = (player.getRCard() != 0);
		boolean hasYCard = (player.getYCard() != 0);

		String playerName = player.getName();
		playerName = playerName.contains(".") ? playerName.substring(playerName.indexOf(".") + 1) : playerName;
		playerName = playerName.length() > 10 ? playerName.substring(0, 9) + ".." : playerName;

		// A goalkeeper of team B is lifted 16 pixels, on top of the 6-pixel lift that every team B
		// circle gets in the overload below.
		if (player.getRole().equals("GKP")) {
			if (!isTeamA) {
				posY -= 16;
			}
		}
		drawCircleElement(canvas, posX, posY, playerName, player.getShirtNumber(), isTeamA, hasRCard, hasYCard, player.isIn(),
				player.isOut(), goalNumber, isAutogoal);
	}

	private void drawCircleElement(Canvas canvas, int posX, int posY, String playerName, String number, boolean isHome,
			boolean hasRCard, boolean hasYCard, boolean isIn, boolean isOut, int goalsNumber, boolean isAutogoal) {
		// A circle whose top-left corner lies left of or above the view is skipped entirely,
		// markers included, rather than clipped.
		if (posX < 0 || posY < 0) {
			return;
		}
		if (!isHome)
			posY -= 6;
		int playerNameWidth = (int) getTextWidth(playerName, playerNamePaintStyle);
		// Both teams' numbers are measured with team A's paint. The two number paints receive the
		// same text size everywhere it is set, so the width matches.
		int shirtNumber = (int) getTextWidth(number, playerANumberPaintStyle);

		if (isHome) {
			// The outer disc is drawn in the external color, then the inner disc inset by
			// extCircleWidth, leaving a ring. The name is centred under the circle with its
			// baseline the name font size minus 6 below the circle. The number's baseline sits a
			// third of its font size below the centre, so the digits look centred.
			canvas.drawArc(new RectF(posX, posY, posX + oneCircleDimension, posY + oneCircleDimension), 0, 360, true,
					teamAExternalPaint);
			canvas.drawArc(new RectF(posX + extCircleWidth, posY + extCircleWidth, posX + oneCircleDimension - extCircleWidth, posY
					+ oneCircleDimension - extCircleWidth), 0, 360, true, teamAInternalPaint);

			canvas.drawText(playerName, (int) ((posX + oneCircleDimension / 2) - (playerNameWidth / 2)),
					posY + oneCircleDimension + oneCirclePlayerFontSize - 6, playerNamePaintStyle);
			canvas.drawText(number, (int) ((posX + oneCircleDimension / 2) - (shirtNumber / 2)),
					posY + oneCircleDimension / 2f + oneCircleInternalFontSize / 3f, playerANumberPaintStyle);

		} else {
			canvas.drawArc(new RectF(posX, posY, posX + oneCircleDimension, posY + oneCircleDimension), 0, 360, true,
					teamBExternalPaint);
			canvas.drawArc(new RectF(posX + extCircleWidth, posY + extCircleWidth, posX + oneCircleDimension - extCircleWidth, posY
					+ oneCircleDimension - extCircleWidth), 0, 360, true, teamBInternalPaint);
			canvas.drawText(playerName, (int) (posX + oneCircleDimension / 2 - playerNameWidth / 2),
					posY + oneCircleDimension + oneCirclePlayerFontSize - 6, playerNamePaintStyle);
			canvas.drawText(number, (int) (posX + oneCircleDimension / 2 - shirtNumber / 2),
					posY + oneCircleDimension / 2f + oneCircleInternalFontSize / 3f, playerBNumberPaintStyle);
		}

		// Arrows start 10 pixels right of the centred name and 10 pixels below the circle, and are
		// 1.5 times inOutDimension wide by inOutDimension tall; the in arrow wins when both flags
		// are set.
		float inOutIconsPos = posX + 10 + oneCircleDimension / 2f + playerNameWidth / 2f;
		if (isIn) {
			canvas.drawBitmap(playerIn, inOutIconRect, new RectF(inOutIconsPos, posY + oneCircleDimension + 10, inOutIconsPos + inOutDimension
					+ inOutDimension / 2f, posY + oneCircleDimension + 10 + inOutDimension), genericPaint);
		} else if (isOut) {
			canvas.drawBitmap(playerOut, inOutIconRect, new RectF(inOutIconsPos, posY + oneCircleDimension + 10, inOutIconsPos + inOutDimension
					+ inOutDimension / 2, posY + oneCircleDimension + 10 + inOutDimension), genericPaint);
		}

		// Cards are rounded rectangles two thirds of cardDimension wide and cardDimension tall
		// near the circle's top-right. With both cards, yellow is shifted 18 left and 6 up, then
		// red is drawn over it 6 left and 18 up, so they fan out. A single card sits 12 left and 6
		// up.
		if (hasRCard && hasYCard) {
			canvas.drawRoundRect(new RectF(posX + oneCircleDimension - cardDimension / 3f - 18, posY - 6, posX - 18 + oneCircleDimension
					+ cardDimension / 3f, posY + cardDimension - 6), 5, 5, yellowPaint);
			canvas.drawRoundRect(new RectF(posX + oneCircleDimension - cardDimension / 3f - 6, posY - 18, posX - 6 + oneCircleDimension
					+ cardDimension / 3f, posY + cardDimension - 18), 5, 5, redPaint);

		} else if (hasYCard) {
			canvas.drawRoundRect(new RectF(posX + oneCircleDimension - cardDimension / 3f - 12, posY - 6, posX - 12 + oneCircleDimension
					+ cardDimension / 3f, posY + cardDimension - 6), 5, 5, yellowPaint);
		} else if (hasRCard) {
			canvas.drawRoundRect(new RectF(posX + oneCircleDimension - cardDimension / 3f - 12, posY - 6, posX - 12 + oneCircleDimension
					+ cardDimension / 3f, posY + cardDimension - 6), 5, 5, redPaint);
		}

		// The own-goal icon fills a goalDimension square at the circle's bottom-left corner.
		if (isAutogoal) {
			canvas.drawBitmap(autogoalImage, goalRect,
					new Rect(posX, posY + oneCircleDimension - goalDimension, posX + goalDimension, posY + oneCircleDimension), genericPaint);
		}

		// Every scorer gets the goal icon in a goalDimension square at the circle's top-left
		// corner.
		if (goalsNumber > 0) {
			// Draw the goal count badge only if more than one

			if (goalsNumber > 1) {
				canvas.drawBitmap(goalImage, goalRect, new Rect(posX, posY, posX + goalDimension, posY + goalDimension), genericPaint);
				nGoalPaintStyle.setColor(Color.BLACK);
				// The badge is centred on the circle's left edge, a third of the icon's height
				// down: a black disc of radius outCircle, a white disc 3 pixels smaller, then the
				// count in black. With nGoalsDimension 40, outCircle is 20. The shared paint's
				// color is switched between steps and ends black.
				int outCircle = ((int) nGoalsDimension) / 2;
				canvas.drawArc(
						new RectF(new Rect(posX - outCircle, posY + goalDimension / 3 - outCircle, posX + outCircle, posY + goalDimension / 3
								+ outCircle)), 0, 360, true, nGoalPaintStyle);

				nGoalPaintStyle.setColor(Color.WHITE);
				canvas.drawArc(new RectF(new Rect(posX - outCircle + 3, posY + 3 + goalDimension / 3 - outCircle, posX + outCircle - 3, posY
						+ goalDimension / 3 + outCircle - 3)), 0, 360, true, nGoalPaintStyle);
				nGoalPaintStyle.setColor(Color.BLACK);
				canvas.drawText("" + goalsNumber, posX - outCircle + 10, posY + 5 + outCircle, nGoalPaintStyle);
			} else {
				canvas.drawBitmap(goalImage, goalRect, new Rect(posX, posY, posX + goalDimension, posY + goalDimension), genericPaint);
			}
		}
	}

	/**
	 * Returning true for ACTION_DOWN keeps the gesture's later events coming to this listener, so
	 * ACTION_UP can report the tap; every other action returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();

		if (MotionEvent.ACTION_DOWN == action) {
			return true;
		}
		if (MotionEvent.ACTION_UP == action) {
			onClicked(event.getX(), event.getY());
		}

		return false;
	}

	/**
	 * A tap outside every hit box does nothing; a hit only writes the player id to the log.
	 */
	public void onClicked(float x, float y) {
		String playerId = findPlayerId(x, y);
		if (playerId == null) {
			return;
		}
		try {
			Log.i("FOOTBALLFIELD", "clicked PlayerId " + playerId);
		} catch (Exception e) {
			Log.e("FootballField", "Unable to open playerId " + playerId);
		}

	}

	/**
	 * Reverses drawTeam's mapping: the tap becomes percentages of the width and of half the
	 * height. The top half is tested against team A and the bottom half against team B, with y
	 * measured from the middle. The hit box is twice the drawn circle size, centred on the
	 * player's position, and the first match in list order wins. With width 1080, height 1616 and
	 * circle 108, the box is 20 by about 26.7 percent, so team A's player at (25, 50) is hit for x
	 * 15 to 35 and y about 36.6 to 63.4.
	 */
	public String findPlayerId(float x, float y) {
		float scaledX = (x / (float) getWidth()) * (float) 100;
		float scaledY = (y / ((float) getHeight() / 2f)) * (float) 100;

		float scaledOneCircleWidth = ((float) (oneCircleDimension * 2) / (float) getWidth()) * (float) 100;
		float scaledOneCircleHeight = ((float) (oneCircleDimension * 2) / ((float) getHeight() / 2f)) * (float) 100;

		if (y < getHeight() / 2) {
			for (PitchPlayer player : arrTeamA) {
				float xPlayer = Integer.parseInt(player.getXPos() + "");
				float yPlayer = Integer.parseInt(player.getYPos() + "");

				xPlayer -= (scaledOneCircleWidth / 2);
				yPlayer -= (scaledOneCircleHeight / 2);

				if (xPlayer < scaledX && (xPlayer + scaledOneCircleWidth) > scaledX && yPlayer < scaledY
						&& (yPlayer + scaledOneCircleHeight) > scaledY) {
					return player.getId();
				}
			}
		} else {
			scaledY = ((y - getHeight() / 2f) / ((float) getHeight() / 2f)) * (float) 100;
			for (PitchPlayer player : arrTeamB) {
				float xPlayer = Integer.parseInt(player.getXPos() + "");
				float yPlayer = Integer.parseInt(player.getYPos() + "");
				// Team B's box is mirrored: its left edge is 100 - (x + width/2), so it spans 100
				// - x plus or minus half the box, matching drawTeam's width - x. A player at (25,
				// 50) is hit around (75, 50), which is the tap at (810, 1212).
				xPlayer = 100 - (xPlayer + (scaledOneCircleWidth / 2));
				yPlayer = 100 - (yPlayer + (scaledOneCircleHeight / 2));

				if (xPlayer < scaledX && (xPlayer + scaledOneCircleWidth) > scaledX && yPlayer < scaledY
						&& (yPlayer + scaledOneCircleHeight) > scaledY) {
					return player.getId();
				}
			}
		}

		return null;
	}
}
