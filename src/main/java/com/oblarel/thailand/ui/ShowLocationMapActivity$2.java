package com.oblarel.thailand.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.oblarel.thailand.http.ImageStorage;

/**
 * Forwards a finished image load to imageHandler. arg2 is the tag given to loadImage, which is the
 * marker's hash code.
 */
class ShowLocationMapActivity$2
  implements ImageStorage.LoadImageCallback
{
  final ShowLocationMapActivity activity;

  ShowLocationMapActivity$2(ShowLocationMapActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void done(Bitmap bitmap, int arg2)
  {
    Message message = new Message();
    // Must match the arg1 value the handler checks, or the bitmap is ignored.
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
