package com.oblarel.thailand.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Shows a loaded image in the info window. Any message with arg1 11 is applied, whatever arg2
 * holds.
 */
class ShowLocationMapBoxActivity$2 extends Handler
{
  final ShowLocationMapBoxActivity activity;

  ShowLocationMapBoxActivity$2(ShowLocationMapBoxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    if (message.arg1 == 11)
      this.activity.infoImage.setImageBitmap((Bitmap)message.obj);
  }
}
