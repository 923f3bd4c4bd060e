package com.calrira.wiz;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Opens screen 10 on click. Navigation errors are swallowed.
 */
public final class GameE implements View.OnClickListener {
   @Override
   public void onClick(@NotNull View v) {
      try {
         MainActivity.Companion.navTo(10);
      } catch (Throwable e) {
      }
   }
}
