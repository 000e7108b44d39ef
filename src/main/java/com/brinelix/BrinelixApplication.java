package com.brinelix;

import android.app.Application;

import app.session.ui2.SettingsStore;

public class BrinelixApplication extends Application
{
   /**
    * Stays null unless set from outside; onCreate only calls the base class.
    */
   public SettingsStore appComponent;

   @Override
   public void onCreate ()
   {
      super.onCreate ();
   }
}
