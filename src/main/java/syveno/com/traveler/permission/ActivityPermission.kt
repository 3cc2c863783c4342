/*
 * Requests one runtime permission named by intent extras, showing an optional rationale toast
 * first, then finishes with the "Edific" code as its result when granted or RESULT_CANCELED when
 * refused.
 */
package syveno.com.traveler.permission

import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/** Requests the permission given in the "Perm" extra and reports the outcome to the caller. */
class ActivityPermission : AppCompatActivity() {
    companion object {
        const val DEFAULT_EXTRA = 0
    }

    var edificCode = DEFAULT_EXTRA

    /**
     * Registered as a property initializer so that registration happens before the activity
     * starts, as the Activity Result API requires.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        { isGranted: Boolean ->
            setResult(if (isGranted) edificCode else RESULT_CANCELED)
            finish()
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the "Perm" extra is absent.
        val permission = intent.getStringExtra("Perm")!!
        val rationaleResId = intent.getIntExtra("Ratio", DEFAULT_EXTRA)
        edificCode = intent.getIntExtra("Edific", DEFAULT_EXTRA)

        // A value of 0 means no rationale resource was supplied.
        if (rationaleResId != DEFAULT_EXTRA) {
            if (shouldShowRequestPermissionRationale(permission)) {
                Toast.makeText(this, rationaleResId, Toast.LENGTH_LONG).show()
            }
        }
        permissionLauncher.launch(permission)
    }
}
