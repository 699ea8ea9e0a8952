/*
 * Stand-in for com.github.anastr.speedviewlib.SpeedView (SpeedView library by anastr), written for
 * this project: the library isn't served by any registry this build can use. A semicircle speed
 * gauge with a needle at the current speed and the speed text with its unit below.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SpeedView extends Gauge {
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF arc = new RectF();

  public SpeedView(Context context) {
    this(context, null);
  }

  public SpeedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    final float density = context.getResources().getDisplayMetrics().density;
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(8f * density);
    trackPaint.setColor(Color.LTGRAY);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(8f * density);
    progressPaint.setColor(Color.rgb(0, 188, 212));
    needlePaint.setStrokeWidth(3f * density);
    needlePaint.setColor(Color.rgb(244, 67, 54));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final float width = getWidth() - getPaddingLeft() - getPaddingRight();
    final float height = getHeight() - getPaddingTop() - getPaddingBottom();
    if (width <= 0 || height <= 0) {
      return;
    }
    final float stroke = trackPaint.getStrokeWidth();
    final float radius = Math.max(0f, Math.min(width / 2f, height * 0.75f) - stroke);
    final float cx = getPaddingLeft() + width / 2f;
    final float cy = getPaddingTop() + stroke + radius;
    arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
    // The arc here is always a fixed semicircle starting at the left, whereas the library's
    // SpeedView draws a wider arc by default.
    final float sweep = 180f * getOffsetSpeed();
    canvas.drawArc(arc, 180f, 180f, false, trackPaint);
    canvas.drawArc(arc, 180f, sweep, false, progressPaint);
    final double angle = Math.toRadians(180f + sweep);
    canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * radius * 0.9f),
        cy + (float) (Math.sin(angle) * radius * 0.9f), needlePaint);
    canvas.drawText(getSpeedText(), cx, cy + textPaint.getTextSize(), textPaint);
    canvas.drawText(getUnit(), cx, cy + textPaint.getTextSize() + unitPaint.getTextSize() * 1.3f, unitPaint);
  }
}
