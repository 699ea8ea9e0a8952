/*
 * Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart), written for this
 * project: the library isn't served by any registry this build can use. The project only finds the
 * view and gives it no data, so this plain view shows what the real chart shows then: its
 * "No chart data available." text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {
  private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static final String NO_DATA_TEXT = "No chart data available.";

  public LineChart(Context context) {
    this(context, null);
  }

  public LineChart(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LineChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    infoPaint.setColor(Color.rgb(247, 189, 51));
    infoPaint.setTextAlign(Paint.Align.CENTER);
    infoPaint.setTextSize(12f * context.getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Always draws the no-data text, since this stub takes no data; MPAndroidChart draws it only
    // until data is set.
    canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, infoPaint);
  }
}
