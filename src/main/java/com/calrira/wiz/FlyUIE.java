package com.calrira.wiz;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * Opens screen 11 on click. Navigation errors are swallowed so a click cannot crash the UI.
 */
public final class FlyUIE implements View.OnClickListener {
   @Override
   public void onClick(@NotNull View v) {
      try {
         MainActivity.Companion.navTo(11);
      } catch (Throwable e) {
      }
   }
}
