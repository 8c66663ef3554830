package com.valvavo.android.util;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * This is an implementation of the ImageCache used by Volley. It is a weak-reference, no-eviction
 * cache: it holds accessed images through weak references, so the garbage collector may clear any
 * entry when memory is needed.
 */
public class WeakBitmapCache implements ImageLoader.ImageCache {
  private static WeakBitmapCache instance;

  /**
   * Hashtable synchronizes each call. Entries whose bitmaps are collected stay as empty references
   * and are never removed.
   */
  private Hashtable<String, WeakReference<Bitmap>> cache;

  private WeakBitmapCache() {
    cache = new Hashtable<>(10);
  }

  public static synchronized WeakBitmapCache getInstance() {
    if (instance == null) instance = new WeakBitmapCache();
    return instance;
  }

  @Override
  public Bitmap getBitmap(String s) {
    WeakReference<Bitmap> reference = cache.get(s);
    if (reference == null) return null;
    // Returns null both for unknown URLs and for collected bitmaps, so Volley reloads in either
    // case.
    return reference.get();
  }

  @Override
  public void putBitmap(String s, Bitmap btmp) {
    cache.put(s, new WeakReference<>(btmp));
  }
}
