/*
 * Stand-in for com.factor.bouncy.BouncyNestedScrollView (the "Bouncy" overscroll library), written
 * for this project: the library isn't served by any registry this build can use. A plain
 * NestedScrollView without the bounce animation; layouts can inflate it.
 */
package com.factor.bouncy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class BouncyNestedScrollView extends NestedScrollView {
  public BouncyNestedScrollView(Context context) {
    super(context);
  }

  public BouncyNestedScrollView(Context context, AttributeSet attrs) {
    // Bouncy attributes set in layout XML are ignored here, unlike the library.
    super(context, attrs);
  }
}
