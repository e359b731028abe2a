/*
 * Sends a start-game order built from the game settings to the background game service, then
 * blocks a worker thread until the service reports that the game was created or that an error
 * occurred. Opponent levels come from the tournament city, drawn at random, or directly from the
 * settings. The private handler runs on its own HandlerThread and releases a one-shot latch when
 * the service replies. It is registered as the broadcast handler before the command is sent and
 * removed afterwards. On success a started flag is stored and the resolved levels are returned;
 * otherwise the method throws.
 */
package com.fendezo.ui.game

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.elterel.util.ServiceConnector
import com.fendezo.PrefApplication
import com.fendezo.core.game.PlayerLevel
import com.fendezo.core.game.PlayerType
import com.fendezo.ui.common.settings.PrefSettings
import com.fendezo.ui.service.PrefService
import com.fendezo.ui.service.data.StartGameData
import com.fendezo.ui.service.messages.MessageUtils
import com.fendezo.ui.service.messages.ServiceCommand
import com.fendezo.ui.service.messages.ServiceEvent
import com.fendezo.ui.tour.City
import com.fendezo.ui.tour.CityManager

import java.util.Random
import java.util.concurrent.CountDownLatch

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class CreateGameTask(
    private val settings: CreateGameSettings,
) {
    interface Observer {
        fun onGameCreated()
    }

    /**
     * The latch starts at one, so the first CREATE_GAME or error event releases the waiter.
     */
    private class CreateGameHandler constructor(looper: Looper) : Handler(looper) {
        private val mSignal = CountDownLatch(1)
        private var mGameCreated = false

        override fun handleMessage(msg: Message) {
            val event: ServiceEvent<*>? = ServiceEvent.fromInt(msg.what)
            when {
                (event == ServiceEvent.CREATE_GAME) -> {
                    mGameCreated = true
                    mSignal.countDown()
                }
                // Events that are neither CREATE_GAME nor an error are ignored, so the waiter
                // stays blocked until one of those arrives.
                ServiceEvent.isError(event) -> {
                    mSignal.countDown()
                    mGameCreated = false
                }
            }
        }

        /**
         * Blocks with no timeout; an interrupt while waiting is reported as a failed creation.
         */
        fun waitForGameToBeCreated(): Boolean {
            return try {
                mSignal.await()
                mGameCreated
            } catch (ex: InterruptedException) {
                ex.printStackTrace()
                false
            }
        }
    }

    /**
     * Moves the blocking wait onto the Default dispatcher and passes its context so cancellation
     * can be checked after the service replies.
     */
    suspend fun execute(): CreateGameTaskResult = withContext(Dispatchers.Default) {
        executeInternal(coroutineContext)
    }

    private fun executeInternal(coroutineContext: CoroutineContext): CreateGameTaskResult {
        val result = CreateGameTaskResult()
        val gameMetadata = GameMetadata().also {
            it.cityId = settings.cityId
        }

        val metadataLeft = PlayerMetadata()
        val metadataRight = PlayerMetadata()
        val metadataBottom = PlayerMetadata()

        val levelLeft: PlayerLevel
        val levelRight: PlayerLevel

        // In a tournament, one Random supplies both opponent levels and the city decides whether
        // the players are random. Otherwise both settings levels must be non-null, and a level of
        // RANDOM marks that player as random.
        if (settings.isTournament) {
            val random = Random()
            val city: City = CityManager.getInstance()[settings.cityId]
            levelLeft = city.getLeftPlayerLevel(random)
            levelRight = city.getRightPlayerLevel(random)

            metadataLeft.isRandom = city.isRandom
            metadataRight.isRandom = city.isRandom
        } else {
            levelLeft = settings.levelLeft!!
            metadataLeft.isRandom = levelLeft === PlayerLevel.RANDOM

            levelRight = settings.levelRight!!
            metadataRight.isRandom = levelRight === PlayerLevel.RANDOM
        }

        // The same final levels go into the order and the result, so the caller gets exactly the
        // levels the service was asked to use; the bottom seat is always HUMAN.
        result.levelLeft = levelLeft.getFinalLevel()
        result.levelRight = levelRight.getFinalLevel()

        val startGameOrder = StartGameData.newGameBuilder(settings.directory)
            .setPoolLength(settings.poolLength)
            .setConventions(settings.conventions)
            .setLevel(PlayerType.LEFT, result.levelLeft)
            .setLevel(PlayerType.RIGHT, result.levelRight)
            .setLevel(PlayerType.BOTTOM, PlayerLevel.HUMAN)
            .setMetadata(gameMetadata.metadata)
            .setPlayerMetadata(PlayerType.LEFT, metadataLeft.metadata)
            .setPlayerMetadata(PlayerType.RIGHT, metadataRight.metadata)
            .setPlayerMetadata(PlayerType.BOTTOM, metadataBottom.metadata)
            .setFullVersion(PrefSettings.isFullVersion())
            .build()

        val application: Context = PrefApplication.getInstance()
        val prefServiceConnector = ServiceConnector(application, PrefService::class.java)

        // If the connector is not bound, nothing is sent and the method falls through to the
        // exception.
        if (prefServiceConnector.isBound) {
            val handlerThread = HandlerThread("create game handler thread")
            handlerThread.start()
            val broadcastHandler = CreateGameHandler(handlerThread.looper)
            // The handler is installed before the command is sent so that a fast reply is not
            // lost, and the finally block clears it even if sending throws.
            MessageUtils.setBroadcastHandler(broadcastHandler)
            val success: Boolean

            try {
                // Order will be processed asynchronously in service, response will come via handler
                MessageUtils.execute(ServiceCommand.CREATE_GAME, startGameOrder)
                success = broadcastHandler.waitForGameToBeCreated()
            } finally {
                MessageUtils.setBroadcastHandler(null)
            }

            handlerThread.quit()

            prefServiceConnector.unbindAndWaitToStop()
            // If the coroutine was cancelled during the wait, no started flag is stored and the
            // call throws, even when the service reported success.
            if (coroutineContext.isActive && success) {
                if (settings.isTournament) {
                    PrefSettings.setTourGameStarted(true)
                } else {
                    PrefSettings.setSingleGameStarted(true)
                }
                return result
            }
        }

        throw RuntimeException("Error creating game")
    }
}
