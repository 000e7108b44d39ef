/*
 * Builds and shows a menu dialog for one remote service. It inflates a layout, shows the service
 * name, and lists option labels; which labels appear depends on whether the service is offline or
 * a favorite. A click on a row cancels the dialog and then compares the row's text with the labels
 * to pick a listener callback. show() keeps the AlertDialog it creates so that the click handler
 * can cancel it.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import com.brinelix.manager.model.RemoteService
import com.openscape.oswebcollab.R

class ConnectDialog (
    context: Context,
    private val service: RemoteService,
    private val listener: ServiceMenuListener)
    : AlertDialog.Builder(context) {

    private var dialog: AlertDialog? = null

    override fun show(): AlertDialog {
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.rm_connect_dialog, null)
        val texts = ArrayList<String>()

        val tvName = dialogView.findViewById<TextView>(R.id.tv_service_name)!!
        tvName.text = service.name

        this.setView(dialogView)

        // An offline service gets no connect row. connect then stays null, so it never equals a
        // clicked text.
        val connect = if (service.isOffline)
            null else context.getString(R.string.rm_menu_connect)
        connect?.let { texts.add(it) }

        val info = context.getString(R.string.rm_menu_session_info)
        texts.add(info)

        val favorite = if (service.isFavorite)
            context.getString(R.string.rm_menu_remove_favorite) else
                context.getString(R.string.rm_menu_add_favorite)
        texts.add(favorite)
        val cancel = context.getString(R.string.rm_menu_cancel)
        texts.add(cancel)

        val optionsList = dialogView.findViewById<ListView>(R.id.lv_options)!!
        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, texts)

        optionsList.adapter = adapter
        optionsList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // dialog is assigned at the end of show(), before any row can be clicked, so the
                // !! holds here.
                dialog!!.cancel()

                // Rows are matched by label rather than by position, because the connect row may
                // be missing and that shifts positions. The cancel row matches no branch, so it
                // only closes the dialog.
                val text = (view as TextView).text.toString()
                if (text == favorite) {
                    listener.onServiceToggleFavorite(service)
                } else if (text == connect) {
                    listener.onServiceConnect(service)
                } else if (text == info) {
                    listener.onServiceSessionInfo(service)
                }
            }
        }

        dialog = super.show()
        return dialog!!
    }
}
