package com.brinelix;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import app.session.ui2.SettingsStore;

public class BrinelixApplication extends Application
{
   /**
    * Stays null unless set from outside; onCreate only sets up Firebase for crash reporting.
    */
   public SettingsStore appComponent;

   @Override
   public void onCreate ()
   {
      super.onCreate ();
      FirebaseApp.initializeApp(this);
   }
}
