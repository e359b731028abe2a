/*
 * Shows a non-cancelable alert titled with the app name, showing the text given to newInstance and
 * an OK button that only closes it; the text travels in the fragment arguments.
 */
package com.elterel.util

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.elterel.R

class WarningDialogFragment: DialogFragment() {
	private lateinit var text: String
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isCancelable = false
		// A missing text argument gives an empty message rather than an exception.
		text = requireArguments().getString(KEY_TEXT, "")
	}
	
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val activity = requireActivity()
		return AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name))
				.setCancelable(false)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create()
	}
	
	companion object {
		private const val KEY_TEXT = "text"
		
		@JvmStatic
		fun newInstance(text: String): WarningDialogFragment {
			return WarningDialogFragment().apply {
				arguments = Bundle(1).apply {
					putString(KEY_TEXT, text)
				}
			}
		}
	}
}
