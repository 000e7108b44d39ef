/*
 * Orders remote services by name, ignoring case under the default locale. Each argument is cast to
 * RemoteService, so any other type throws ClassCastException.
 */
package app.remote

import com.brinelix.manager.model.RemoteService

import java.util.Locale

internal class RemoteServiceNameComparator<T> : Comparator<T> {
   override fun compare(left: T, right: T): Int {
      val leftName: String = (left as RemoteService).name.lowercase(Locale.getDefault())
      val rightName: String = (right as RemoteService).name.lowercase(Locale.getDefault())
      return if (leftName === rightName) 0 else leftName.compareTo(rightName)
   }
}
