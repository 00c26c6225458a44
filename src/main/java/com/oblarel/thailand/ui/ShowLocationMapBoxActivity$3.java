package com.oblarel.thailand.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.thailand.http.ImageStorage;

/**
 * Forwards a finished load to imageHandler so the bitmap is set on the main thread. arg2 is the
 * marker hash given to loadImage.
 */
class ShowLocationMapBoxActivity$3
  implements ImageStorage.LoadImageCallback
{
  final ShowLocationMapBoxActivity activity;

  ShowLocationMapBoxActivity$3(ShowLocationMapBoxActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void done(Bitmap bitmap, int arg2)
  {
    Message message = new Message();
    message.arg1 = 11;
    message.arg2 = arg2;
    message.obj = bitmap;
    this.activity.imageHandler.sendMessage(message);
  }

  @Override
  public void onChangeProgress(int total, int currentSize)
  {
  }
}
