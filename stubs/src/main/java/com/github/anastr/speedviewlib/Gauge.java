/*
 * Stand-in for com.github.anastr.speedviewlib.Gauge (SpeedView library by anastr), written for this
 * project: the library isn't served by any registry this build can use. A View that keeps the speed
 * it is given within [minSpeed, maxSpeed], moves to it over the given time, and draws it with its
 * unit. Only the members the project calls, plus the min/max getters its percent arithmetic uses.
 */
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Locale;

public abstract class Gauge extends View {
  /**
   * The range always stays 0..100 here because this stub has no setter for it, whereas the
   * library's setMinMaxSpeed can change it.
   */
  private float minSpeed = 0f;
  private float maxSpeed = 100f;
  private float speed = 0f;
  private float currentSpeed = 0f;
  private String unit = "Km/h";
  private ValueAnimator speedAnimator;

  protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public Gauge(Context context) {
    this(context, null);
  }

  public Gauge(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public Gauge(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    final float density = context.getResources().getDisplayMetrics().density;
    textPaint.setColor(Color.BLACK);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(18f * density);
    unitPaint.setColor(Color.BLACK);
    unitPaint.setTextAlign(Paint.Align.CENTER);
    unitPaint.setTextSize(12f * density);
  }

  public float getMinSpeed() {
    return minSpeed;
  }

  public float getMaxSpeed() {
    return maxSpeed;
  }

  /** The speed last asked for (the needle may still be moving to it). */
  public float getSpeed() {
    return speed;
  }

  /** Where the needle is now. */
  public float getCurrentSpeed() {
    return currentSpeed;
  }

  public String getUnit() {
    return unit;
  }

  public void setUnit(String unit) {
    this.unit = unit == null ? "" : unit;
    invalidate();
  }

  /** Moves the needle to speed (kept within min..max) over moveDuration milliseconds. */
  public void speedTo(float speed, long moveDuration) {
    final float target = Math.max(minSpeed, Math.min(maxSpeed, speed));
    this.speed = target;
    if (speedAnimator != null) {
      speedAnimator.cancel();
    }
    if (moveDuration <= 0 || target == currentSpeed) {
      setCurrentSpeed(target);
      return;
    }
    speedAnimator = ValueAnimator.ofFloat(currentSpeed, target);
    speedAnimator.setInterpolator(new DecelerateInterpolator());
    speedAnimator.setDuration(moveDuration);
    speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        setCurrentSpeed((Float) animation.getAnimatedValue());
      }
    });
    speedAnimator.start();
  }

  private void setCurrentSpeed(float value) {
    currentSpeed = value;
    invalidate();
  }

  /** The speed as text, as drawn. */
  public String getSpeedText() {
    return String.format(Locale.getDefault(), "%.1f", currentSpeed);
  }

  /** Needle position as a fraction 0..1 of the range. */
  protected float getOffsetSpeed() {
    return maxSpeed == minSpeed ? 0f : (currentSpeed - minSpeed) / (maxSpeed - minSpeed);
  }

  @Override
  protected void onDetachedFromWindow() {
    if (speedAnimator != null) {
      speedAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }
}
