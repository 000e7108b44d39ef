/*
 * Resolves this app's data binding layouts. The static layoutIds table turns each layout resource
 * id into a code from 1 to 7. getDataBinder checks the root view's tag against the string
 * "layout/<name>_0" for that code and builds the matching binding class, and getLayoutId runs the
 * table backwards through layoutNames. convertBrIdToString names variable ids from brNames, and
 * collectDependencies lists a further mapper. Unknown layout ids give null or 0, while a known
 * layout with a missing or different tag throws.
 */
package com.brinelix;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ActivityRemoteManagerBinding;
import app.ui.binding.ActivityRemoteSessionBinding2;
import app.ui.binding.ActivitySessionInfoBinding2;
import app.ui.binding.RmListFolderEntryBinding;
import app.ui.binding.ServiceDetailBindingImpl;
import app.ui.binding.SessionInfoBindingImpl;
import app.ui.binding.PanelView;

import com.openscape.oswebcollab.R;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
   private static final int LAYOUT_ACTIVITYREMOTEMANAGER = 1;
   private static final int LAYOUT_ACTIVITYREMOTESESSION = 2;
   private static final int LAYOUT_ACTIVITYSESSIONINFO = 3;
   private static final int LAYOUT_RMLISTFOLDERENTRY = 4;
   private static final int LAYOUT_RMLISTSERVICEENTRY = 5;
   private static final int LAYOUT_RMLISTSESSIONINFOENTRY = 6;
   private static final int LAYOUT_RMSESSIONSETTINGSMENU = 7;

   /**
    * SparseIntArray.get returns 0 for an id not in the table, and the codes start at 1, so a
    * result of 0 means no case here handles the layout.
    */
   public static final SparseIntArray layoutIds = new SparseIntArray (7);

   static
   {
      layoutIds.put (R.layout.activity_remote_manager, LAYOUT_ACTIVITYREMOTEMANAGER);
      layoutIds.put (R.layout.activity_remote_session, LAYOUT_ACTIVITYREMOTESESSION);
      layoutIds.put (R.layout.activity_session_info, LAYOUT_ACTIVITYSESSIONINFO);
      layoutIds.put (R.layout.rm_list_folder_entry, LAYOUT_RMLISTFOLDERENTRY);
      layoutIds.put (R.layout.rm_list_service_entry, LAYOUT_RMLISTSERVICEENTRY);
      layoutIds.put (R.layout.rm_list_session_info_entry, LAYOUT_RMLISTSESSIONINFOENTRY);
      layoutIds.put (R.layout.rm_session_settings_menu, LAYOUT_RMSESSIONSETTINGSMENU);
   }

   @Override
   public ViewDataBinding getDataBinder (DataBindingComponent component, View view, int layoutId)
   {
      int localizedLayoutId = layoutIds.get (layoutId);
      if (localizedLayoutId > 0)
      {
         final Object tag = view.getTag ();
         // A known layout must come with its root tag; a missing tag throws instead of returning
         // null.
         if (tag == null)
            throw new RuntimeException ("view must have a tag");
         switch (localizedLayoutId)
         {
         case LAYOUT_ACTIVITYREMOTEMANAGER:
         {
            // Only this exact tag is accepted; any other tag for a known layout throws instead of
            // falling back.
            if ("layout/activity_remote_manager_0".equals (tag))
               return new ActivityRemoteManagerBinding (component, view);
            throw new IllegalArgumentException (
                  "The tag for activity_remote_manager is invalid. Received: " + tag);
         }
         case LAYOUT_ACTIVITYREMOTESESSION:
         {
            if ("layout/activity_remote_session_0".equals (tag))
               return new ActivityRemoteSessionBinding2 (component, view);
            throw new IllegalArgumentException (
                  "The tag for activity_remote_session is invalid. Received: " + tag);
         }
         case LAYOUT_ACTIVITYSESSIONINFO:
         {
            if ("layout/activity_session_info_0".equals (tag))
               return new ActivitySessionInfoBinding2 (component, view);
            throw new IllegalArgumentException (
                  "The tag for activity_session_info is invalid. Received: " + tag);
         }
         case LAYOUT_RMLISTFOLDERENTRY:
         {
            if ("layout/rm_list_folder_entry_0".equals (tag))
               return new RmListFolderEntryBinding (component, view);
            throw new IllegalArgumentException (
                  "The tag for rm_list_folder_entry is invalid. Received: " + tag);
         }
         case LAYOUT_RMLISTSERVICEENTRY:
         {
            // Binding class names don't all follow the layout names: this case builds
            // ServiceDetailBindingImpl, and the settings menu case builds PanelView.
            if ("layout/rm_list_service_entry_0".equals (tag))
               return new ServiceDetailBindingImpl (component, view);
            throw new IllegalArgumentException (
                  "The tag for rm_list_service_entry is invalid. Received: " + tag);
         }
         case LAYOUT_RMLISTSESSIONINFOENTRY:
         {
            if ("layout/rm_list_session_info_entry_0".equals (tag))
               return new SessionInfoBindingImpl (component, view);
            throw new IllegalArgumentException (
                  "The tag for rm_list_session_info_entry is invalid. Received: " + tag);
         }
         case LAYOUT_RMSESSIONSETTINGSMENU:
         {
            if ("layout/rm_session_settings_menu_0".equals (tag))
               return new PanelView (component, view);
            throw new IllegalArgumentException (
                  "The tag for rm_session_settings_menu is invalid. Received: " + tag);
         }
         }
      }
      // Layout ids not in layoutIds end here.
      return null;
   }

   @Override
   public ViewDataBinding getDataBinder (DataBindingComponent component, View[] views, int layoutId)
   {
      // This overload returns null or throws on every path. For a known layout it only checks that
      // the first view has a tag, and it never builds a binding from a view array.
      if (views == null || views.length == 0)
         return null;
      int localizedLayoutId = layoutIds.get (layoutId);
      if (localizedLayoutId > 0)
      {
         final Object tag = views[0].getTag ();
         if (tag == null)
            throw new RuntimeException ("view must have a tag");
      }
      return null;
   }

   /**
    * The layout id of a root tag such as "layout/rm_list_folder_entry_0", or 0 for a tag of
    * another mapper.
    */
   @Override
   public int getLayoutId (String tag)
   {
      if (tag == null)
         return 0;
      for (int i = 0; i < layoutIds.size (); i++)
      {
         // layoutNames is indexed by LAYOUT_* code, so its slot 0 is null and its order must match
         // the constants. E.g. code 4 gives "layout/rm_list_folder_entry_0", and a match returns
         // the key, R.layout.rm_list_folder_entry.
         String name = "layout/" + layoutNames[layoutIds.valueAt (i)] + "_0";
         if (name.equals (tag))
            return layoutIds.keyAt (i);
      }
      return 0;
   }

   /**
    * The name of a variable id the bindings pass to notifyPropertyChanged and setVariable.
    */
   @Override
   public String convertBrIdToString (int localId)
   {
      // Ids outside 0..6 give null instead of throwing.
      return localId >= 0 && localId < brNames.length ? brNames[localId] : null;
   }

   private static final String[] layoutNames = { null, "activity_remote_manager", "activity_remote_session",
         "activity_session_info", "rm_list_folder_entry", "rm_list_service_entry", "rm_list_session_info_entry",
         "rm_session_settings_menu" };

   /**
    * Indexed by variable id; slot 0, "_all", is the data binding id meaning every property
    * changed.
    */
   private static final String[] brNames = { "_all", "activity", "folder", "service", "session", "presenter",
         "filterModel" };

   @Override
   public List<DataBinderMapper> collectDependencies ()
   {
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper> (1);
      // The base-adapters mapper of the data binding library is the only dependency listed.
      result.add (new androidx.databinding.library.baseAdapters.DataBinderMapperImpl ());
      return result;
   }
}
