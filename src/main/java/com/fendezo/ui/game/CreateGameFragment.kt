/*
 * Runs game creation in the background behind a non-cancelable, indeterminate progress dialog and
 * reports how it ended. Builder collects CreateGameSettings, and show passes them to the fragment
 * as a parcelable argument. onCreate starts the view model's gameCreator only on first creation,
 * so a recreated fragment waits on the same task instead of starting another. Results arrive
 * through resultFlow while the fragment is started. Success logs the levels and notifies the
 * activity, while failure shows a toast and closes the dialog.
 */
package com.fendezo.ui.game

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.elterel.async.AsyncAction
import com.elterel.async.resultFlow
import com.elterel.async.state
import com.elterel.util.UiHelper
import com.fendezo.R
import com.fendezo.core.game.Conventions
import com.fendezo.core.game.PlayerLevel
import com.fendezo.ui.integration.Analytics
import kotlinx.coroutines.flow.collectLatest

class CreateGameFragment: DialogFragment() {

	private val viewModel by viewModels<CreateGameViewModel>()
	/**
	 * Read lazily from the arguments, and throws if the fragment was built without the settings
	 * argument that Builder.show always supplies.
	 */
	private val gameSettings by lazy {
		requireArguments().getParcelable<CreateGameSettings>(ARG_SETTINGS)!!
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isCancelable = false
		if (savedInstanceState == null)
			viewModel.gameCreator.execute(gameSettings)
		// Restored without a running task: nothing left to wait for
		else if (viewModel.gameCreator.state is AsyncAction.State.NotStarted)
			dismissAllowingStateLoss()

		// Collection pauses while the fragment is stopped, and collectLatest drops handling of an
		// earlier result once a newer one arrives.
		lifecycleScope.launchWhenStarted {
			viewModel.gameCreator.resultFlow.collectLatest {
				processGameCreationResult(it)
			}
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		return ProgressDialog(context).apply {
			setMessage(context.getString(R.string.creating_game))
			isIndeterminate = true
			setCancelable(false)
		}
	}

	private fun processGameCreationResult(result: Result<CreateGameTaskResult>) {
		if (result.isSuccess) {
			result.getOrThrow().run {
				Analytics.eventGameLevels(levelLeft, levelRight, gameSettings.isTournament)
			}
			(activity as? CreateGameTask.Observer)?.onGameCreated()
		}
		// Only this failure branch dismisses the dialog; the success branch leaves it open.
		if (result.isFailure) {
			Toast.makeText(requireContext(), R.string.error_creating_game, Toast.LENGTH_LONG).show()
			dismissAllowingStateLoss()
		}
	}

	class Builder (directory: String) {
		/**
		 * Each setter swaps in a modified copy, so a settings object already handed to a shown
		 * fragment is never altered.
		 */
		private var gameSettings = CreateGameSettings(directory = directory)

		fun setPoolLength(value: Int) = apply { gameSettings = gameSettings.copy(poolLength = value) }
		fun setLevelLeft(value: PlayerLevel?) = apply { gameSettings = gameSettings.copy(levelLeft = value) }
		fun setLevelRight(value: PlayerLevel) = apply { gameSettings = gameSettings.copy(levelRight = value) }
		fun setConventions(value: Conventions?) = apply { gameSettings = gameSettings.copy(conventions = value) }
		fun setTournament(value: Boolean) = apply { gameSettings = gameSettings.copy(isTournament = value) }
		fun setCityId(value: Int) = apply { gameSettings = gameSettings.copy(cityId = value) }

		/**
		 * The bounds require the host to be an Observer, which processGameCreationResult relies on
		 * when it casts the activity.
		 */
		fun <A> show(activity: A) where A: FragmentActivity, A: CreateGameTask.Observer {
			UiHelper.showDialog(activity, CreateGameFragment::class.java.name) {
				CreateGameFragment().apply {
					arguments = Bundle(1).apply {
						putParcelable(ARG_SETTINGS, this@Builder.gameSettings)
					}
				}
			}
		}
	}

	companion object {
		private const val ARG_SETTINGS = "settings"
	}
}
