/*
 * Stand-in for com.factor.bouncy.BouncyRecyclerView (the "Bouncy" overscroll library), written for
 * this project: the library isn't served by any registry this build can use. A plain RecyclerView
 * without the bounce animation; layouts can inflate it.
 */
package com.factor.bouncy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BouncyRecyclerView extends RecyclerView {
  public BouncyRecyclerView(Context context) {
    super(context);
  }

  public BouncyRecyclerView(Context context, AttributeSet attrs) {
    // Bouncy attributes set in layout XML are ignored here, unlike the library.
    super(context, attrs);
  }
}
