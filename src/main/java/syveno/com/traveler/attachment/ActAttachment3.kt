/*
 * Shows and edits the attachments of one travel and step, whose IDs come from the intent extras
 * TravelID and StepID. The AttachmentManager presenter loads the rows, and a SimpleAdapter wraps
 * that same list, so refreshList only needs notifyDataSetChanged to show changes made to it.
 * ensurePermissions checks permissions and then either requests them or calls
 * startAttachmentIntent. That call opens the file picker (9001, result 4789) or the camera (9002,
 * result 7579). onActivityResult passes the picked or captured URIs to presenter.addUris. Delete
 * and rename act on the checked list rows, and every onStop saves the presenter's state on a new
 * thread.
 */
package syveno.com.traveler.attachment

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.SparseBooleanArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.di.ComponentRegistry
import app.attachment.CancelDialogListener
import net.i2p.android.ext.floatingactionbutton.FloatingActionButton
import syveno.com.traveler.R
import syveno.com.traveler.Traveler
import app.attachment.AttachmentManager
import app.attachment.AttachmentComponentImpl
import app.attachment.AttachmentManagerProvider
import app.attachment.AttachmentSaveTask
import app.attachment.ReadPermissionClickListener
import app.attachment.WritePermissionClickListener
import app.attachment.AttachmentView
import app.attachment.AttachmentLongClickListener
import app.attachment.RenameAttachmentListener
import java.io.File
import java.io.IOException

class ActAttachment3 : AppCompatActivity(), AttachmentView {

    /**
     * Stays uninitialized when the activity starts without extras, which is why onStop checks
     * isInitialized before use.
     */
    private lateinit var presenter: AttachmentManager
    private lateinit var adapter: SimpleAdapter
    /**
     * Each row map is read by the adapter through the keys "name", "icon" and "uri".
     */
    private lateinit var attachments: ArrayList<Map<String, Any?>>

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * requestCode is the 9001 or 9002 code given to ensurePermissions, so after a grant the
     * same picker or camera starts. If any permission is denied, nothing starts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            startAttachmentIntent(requestCode)
        else
            Toast.makeText(this, R.string.gm_missing_permissions, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Up navigation is enabled even though the bar is hidden on the next line, so the arrow
        // only appears if the bar is shown later.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.hide()

        // Without extras onCreate stops here, leaving the list without an adapter and both buttons
        // without click listeners.
        val extras = intent.extras ?: return

        // Create the shared store on first use
        ComponentRegistry.getInstance().let {
            if(it.attachmentComponent == null)
                it.attachmentComponent = AttachmentComponentImpl(AttachmentComponentImpl.Builder())
            it.attachmentComponent!!
        }

        presenter = AttachmentManagerProvider.instance.get()
        // Gives the shared manager a reference to this screen; it must be set before
        // loadAttachments and any later callbacks.
        presenter.activity = this

        // SimpleAdapter pairs keys and view IDs by index: name goes to the title, icon to the icon
        // view, and uri to the separator view.
        val from = arrayOf("name", "icon", "uri")
        val to = intArrayOf(R.id.attachment_name_title, R.id.attachment_icon, R.id.attachment_separator)

        // Bundle.getLong returns 0 for a missing key, so an absent ID loads with 0 rather than
        // failing.
        attachments = presenter.loadAttachments(
            extras.getLong("TravelID"),
            extras.getLong("StepID")
        )
        adapter = SimpleAdapter(this, attachments, R.layout.row_attachment, from, to)

        val listView = findViewById<ListView>(R.id.listView_att)!!
        listView.adapter = adapter

        listView.onItemLongClickListener = AttachmentLongClickListener.instance

        findViewById<FloatingActionButton>(R.id.fab_add_url)!!.setOnClickListener(WritePermissionClickListener(this))
        findViewById<FloatingActionButton>(R.id.fab_add_file)!!.setOnClickListener(ReadPermissionClickListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_attachments, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_menu_delete -> {
                val checked = getCheckedPositions()
                // Deleting with nothing checked returns early, so setResult is not called.
                if (checked.isEmpty())
                    return true
                presenter.deleteAttachments(checked)
            }
            R.id.action_menu_rename -> {

                val checked = getCheckedPositions()
                if(checked.isEmpty()) {
                    Toast.makeText(this, R.string.gm_no_rows_selected, Toast.LENGTH_LONG).show()
                    return true
                }
                // Only the lowest checked row is renamed; for checked positions [5, 2] the sort
                // gives [2, 5], and row 2 is used.
                checked.sort()

                val map = adapter.getItem(checked[0]) as Map<*, *>
                val text = map["name"].toString()
                val pos = checked[0]

                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                val inflater = layoutInflater
                val dialogView: View = inflater.inflate(R.layout.dialog_rename_travel, null)

                dialogView.findViewById<EditText>(R.id.etNewTravelName)!!.setText(text)
                dialogView.findViewById<TextView>(R.id.tvPrompt)!!.setText(R.string.attachment_enter_name)
                builder.setView(dialogView)
                // The listener receives the dialog view and the row position, so it can read the
                // edited name when OK is pressed.
                builder.setPositiveButton(android.R.string.ok, RenameAttachmentListener(this, dialogView, pos))
                builder.setNegativeButton(android.R.string.cancel, CancelDialogListener.instance)
                builder.show()

            }
            else -> return super.onOptionsItemSelected(item)
        }

        // Runs after a delete, and also as soon as the rename dialog is shown, before the user
        // confirms or cancels it.
        setResult(Activity.RESULT_OK, null)
        return true
    }

    override fun onStop() {
        super.onStop()
        // Opened without extras, the screen has no presenter and nothing to save.
        if (!::presenter.isInitialized) return
        // Every stop starts a new background thread for AttachmentSaveTask.
        val threadObj = Thread(AttachmentSaveTask(presenter))
        threadObj.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Files picked by the document picker
        if (requestCode == 4789 && resultCode == Activity.RESULT_OK) {

            val uri = intent?.data
            val uriItems = ArrayList<Uri>()
            val clipData: ClipData? = intent?.clipData

            // A single pick arrives in data and a multiple pick in clipData; when data is set,
            // clipData is ignored.
            if (uri != null)
                uriItems.add(uri)
            else if (clipData != null)
                for(i in 0 until clipData.itemCount)
                    uriItems.add(clipData.getItemAt(i).uri)

            // RESULT_OK is set only when at least one URI came back.
            if (uriItems.size > 0)
                setResult(Activity.RESULT_OK)

            for(i in uriItems) {
                val takeFlags: Int =
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                // Keeps read access to each URI across restarts, so saved attachments can still be
                // opened later.
                contentResolver.takePersistableUriPermission(i, takeFlags)
                i.toString()
            }

            // Called even when the list is empty.
            presenter.addUris(uriItems)
        }

        // Photo taken by the camera app
        if (requestCode == 7579) {

            if (resultCode == Activity.RESULT_OK) {

                // With EXTRA_OUTPUT the camera returns no URI, so the target comes from
                // photoUri.
                val newUri: Uri? = presenter.photoUri
                if (newUri != null) {
                    val list = ArrayList<Uri>(1)
                    list.add(newUri)
                    presenter.addUris(list)
                }
                setResult(Activity.RESULT_OK, null)
            } else {

                // On cancel or failure, the file at the URI path is deleted and photoUri is
                // cleared.
                val imageUri = presenter.photoUri
                if (imageUri != null) {
                    val file = File(imageUri.path)
                    file.delete()
                    presenter.photoUri = null
                }
            }
        }
    }

    /**
     * The SparseBooleanArray can hold false entries for rows that were unchecked, so only true
     * values are copied. The array size is checkedItemCount, which matches the number of true
     * entries. For {1:true, 3:false, 4:true} the count is 2 and the result is [1, 4].
     */
    fun getCheckedPositions(): IntArray {

        val listView = findViewById<View>(R.id.listView_att) as ListView
        val checkedList: SparseBooleanArray = listView.checkedItemPositions
        val checked = IntArray(listView.checkedItemCount)
        var i = 0
        var y = 0
        while (y < checkedList.size())
        {
            if(checkedList.valueAt(y))
                checked[i++] = checkedList.keyAt(y)

            y++
        }

        return checked
    }

    /**
     * If any permission is missing, the whole array is requested and the method returns;
     * onRequestPermissionsResult then receives the same requestCode. If all are granted, the
     * attachment intent starts at once.
     */
    override fun ensurePermissions(permissions: Array<out String>, requestCode: Int) {

        for(p in permissions) {
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode)
                return
            }
        }

        startAttachmentIntent(requestCode)
    }

    /**
     * Any request code other than 9001 or 9002 does nothing.
     */
    fun startAttachmentIntent(requestCode: Int) {

        when (requestCode) {
            9001 -> {
                Traveler.openFilePicker(null, this,
                    4789)
            }
            9002 -> {

                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // When no app can handle image capture, the method returns without any message.
                if (takePictureIntent.resolveActivity(packageManager) == null)
                    return

                // If createPhotoUri throws an IOException, the error is only logged and the camera
                // is not started.
                val photoUri = try {
                    presenter.createPhotoUri()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    null
                }

                if (photoUri != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    // Lets the camera app write the photo to photoUri.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    startActivityForResult(takePictureIntent, 7579)
                }
            }
        }
    }

    override fun getAttachmentManager(): AttachmentManager = presenter

    override fun refreshList() {
        (findViewById<View>(R.id.listView_att) as ListView).clearChoices()
        adapter.notifyDataSetChanged()
    }

    companion object {
        const val NO_FLAGS: Int = 0
    }
}
