/*
 * Configures Glide through its module hook so that images decode to 32-bit ARGB_8888 bitmaps, and
 * registers no extra components.
 */
package com.mivorio.dev232445.app401607;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration
  implements GlideModule
{
  public final void applyOptions(Context context, GlideBuilder builder)
  {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  public final void registerComponents(Context context, Glide glide)
  {
  }
}
