package com.oblarel.thailand.ui;

import android.view.View;

/**
 * Back button: closes this screen and returns to the previous activity.
 */
class ShowLocationMapBoxActivity$4
  implements View.OnClickListener
{
  final ShowLocationMapBoxActivity activity;

  ShowLocationMapBoxActivity$4(ShowLocationMapBoxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
