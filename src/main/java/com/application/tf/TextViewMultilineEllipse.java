package com.application.tf;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

/**
 * A text view that wraps its text at word boundaries and shows at most maxLines lines; when the
 * text needs more, the last line shown ends in the ellipsis. Media's rows use it for the title and
 * the description of each news item.
 */
public class TextViewMultilineEllipse extends View {

	private TextPaint mPaint;
	private String mText = "";
	private String mEllipsis = "...";
	private int mMaxLines = -1; // no limit
	private ArrayList<String> mLines = new ArrayList<String>();
	private boolean mMoreLines; // the text needs more lines than are shown
	private int mBrokenWidth = -1; // the width mLines was broken at

	public TextViewMultilineEllipse(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mPaint = new TextPaint();
		mPaint.setAntiAlias(true);
		// Scaled by density: at density 2 the text is 28 px and the padding 6 px.
		mPaint.setTextSize(14 * density);
		mPaint.setColor(Color.WHITE);
		int pad = (int) (3 * density);
		setPadding(pad, pad, pad, pad);
	}

	public void setText(String text) {
		mText = text;
		// Each setter resets mBrokenWidth so the next breakText breaks again even at an unchanged
		// width.
		mBrokenWidth = -1;
		requestLayout();
		invalidate();
	}

	public void setEllipsis(String ellipsis) {
		mEllipsis = ellipsis;
		mBrokenWidth = -1;
		requestLayout();
		invalidate();
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
		mBrokenWidth = -1;
		requestLayout();
		invalidate();
	}

	public void setBold() {
		// Bold text is wider, so its lines must be broken again.
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mBrokenWidth = -1;
		requestLayout();
		invalidate();
	}

	/**
	 * The number of lines shown (at most maxLines), breaking the text at the screen width that
	 * Media keeps, since this is called before the view is laid out.
	 */
	public int getNumLines() {
		// Media.displayWidth must be set first. The lines are cached at that width, and onMeasure
		// reuses them only if its width matches.
		breakText(Media.displayWidth - getPaddingLeft() - getPaddingRight());
		return mLines.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// Without an exact width, the whole text on one line plus padding, capped by AT_MOST.
			width = (int) Math.ceil(mPaint.measureText(mText)) + getPaddingLeft()
					+ getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
				width = widthSize;
			}
		}
		// Broken here because the height depends on the number of lines.
		breakText(width - getPaddingLeft() - getPaddingRight());

		// E.g. 3 lines with a line height of 19 and 6-px top and bottom padding give 69.
		int height = mLines.size() * lineHeight() + getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact or smaller AT_MOST height from the parent overrides the content height.
		if (heightMode == MeasureSpec.EXACTLY
				|| (heightMode == MeasureSpec.AT_MOST && height > heightSize)) {
			height = heightSize;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Breaks at the laid-out width, which can differ from the measured one. It is a no-op when
		// they match.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		breakText(width);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// ascent is negative, so the first baseline sits that far below the top padding.
		float y = getPaddingTop() - fm.ascent;
		for (int i = 0; i < mLines.size(); i++) {
			String line = mLines.get(i);
			// Only the last kept line gets the ellipsis, and only when some text was left out.
			if (mMoreLines && i == mLines.size() - 1) {
				line = ellipsize(line, width);
			}
			canvas.drawText(line, getPaddingLeft(), y, mPaint);
			y += lineHeight();
		}
	}

	private int lineHeight() {
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	/** Cuts line so that it and the ellipsis fit in width, then adds the ellipsis. */
	private String ellipsize(String line, int width) {
		String cut = line;
		// Drops one character at a time. If even the ellipsis alone is too wide, the result is the
		// ellipsis only.
		while (cut.length() > 0 && mPaint.measureText(cut + mEllipsis) > width) {
			cut = cut.substring(0, cut.length() - 1);
		}
		// trim drops a space the cut left before the ellipsis.
		return cut.trim() + mEllipsis;
	}

	/**
	 * Breaks the text into lines no wider than width, at spaces where it can and inside a word
	 * only when the word alone is wider; stops after maxLines lines. Widths come from
	 * measureText only.
	 */
	private void breakText(int width) {
		if (width == mBrokenWidth) {
			return;
		}
		mBrokenWidth = width;
		mLines.clear();
		mMoreLines = false;
		// mBrokenWidth is already set, so a zero width or empty text is cached as no lines too.
		if (width <= 0 || mText == null || mText.length() == 0) {
			return;
		}
		// split drops trailing empty strings, so trailing newlines add no blank lines.
		String[] paragraphs = mText.split("\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p].trim();
			// A blank paragraph keeps its place as an empty line.
			if (rest.length() == 0) {
				if (!addLine("")) {
					return;
				}
				continue;
			}
			// rest is trimmed, so splitting on runs of spaces never yields an empty first word.
			// Tabs are not split on.
			String[] words = rest.split(" +");
			String line = "";
			for (int w = 0; w < words.length; w++) {
				String word = words[w];
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (mPaint.measureText(candidate) <= width) {
					line = candidate;
					continue;
				}
				if (line.length() > 0) {
					if (!addLine(line)) {
						return;
					}
					line = "";
				}
				// a word wider than the line is cut where it stops fitting
				while (mPaint.measureText(word) > width) {
					// fit starts at 1, so each pass emits at least one character, even one wider
					// than width. That keeps the loop from stalling.
					int fit = 1;
					while (fit < word.length()
							&& mPaint.measureText(word, 0, fit + 1) <= width) {
						fit++;
					}
					if (!addLine(word.substring(0, fit))) {
						return;
					}
					word = word.substring(fit);
				}
				// What is left of the word starts the next line.
				line = word;
			}
			if (line.length() > 0 && !addLine(line)) {
				return;
			}
		}
	}

	/** Adds a line unless maxLines are already kept; returns false when the text goes on. */
	private boolean addLine(String line) {
		// A negative maxLines means no limit. A maxLines of 0 keeps nothing and sets mMoreLines
		// for any non-empty text.
		if (mMaxLines >= 0 && mLines.size() >= mMaxLines) {
			mMoreLines = true;
			return false;
		}
		mLines.add(line);
		return true;
	}
}
