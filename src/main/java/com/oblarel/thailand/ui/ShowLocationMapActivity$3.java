package com.oblarel.thailand.ui;

import android.view.View;

/**
 * Back button: closes the map screen and returns to the previous activity.
 */
class ShowLocationMapActivity$3
  implements View.OnClickListener
{
  final ShowLocationMapActivity activity;

  ShowLocationMapActivity$3(ShowLocationMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
