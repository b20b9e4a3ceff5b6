package com.mivorio.dev232445.app401607;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration
  implements a
{
  public final void a(f_2 builder)
  {
    // Sets DecodeFormat.PREFER_ARGB_8888, which favours 4 bytes per pixel with alpha.
    builder.g = DecodeFormat.PREFER_ARGB_8888;
  }
}
