/*
 * Defines one ServiceEvent singleton per ServiceEventType, each typed by the data it carries, and
 * registers it in an EnumMap so that fromInt can map a Message.what ordinal back to its event.
 * Events are grouped into ranges of the enum, and isError and isTurnSelect test membership by
 * comparing ordinals with the marker constants that bound those ranges. As in the command class,
 * static fields initialize in textual order, so the map and the values array must come before the
 * constants that newInstance registers.
 */
package com.fendezo.ui.service.messages;

import android.os.Message;

import com.fendezo.ui.service.data.ComputerOfferData;
import com.fendezo.ui.service.data.GameStateData;
import com.fendezo.ui.service.data.HistoryData;
import com.fendezo.ui.service.data.InitGameData;
import com.fendezo.ui.service.data.OfferData;
import com.fendezo.ui.service.data.PlayerMisereData;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.data.PoolData;
import com.fendezo.ui.service.data.ProgressData;
import com.fendezo.ui.service.data.TrickData;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Events broadcast by the game service. */
@SuppressWarnings("UnusedDeclaration")
public final class ServiceEvent<MessageData> extends AbstractServiceMessage<ServiceEventType, MessageData> {

	private static final String PREFIX = "com.fendezo.service_event.";
	/**
	 * Filled by newInstance as each constant initializes; fromInt and fromType read it afterward,
	 * so marker types that have no constant here map to null.
	 */
	private static final Map<ServiceEventType, ServiceEvent<?>> sEventMap = new EnumMap<ServiceEventType, ServiceEvent<?>>(ServiceEventType.class);
	/**
	 * Cached once because values() returns a new array on each call; fromInt indexes it.
	 */
	private static final ServiceEventType[] sEventTypes = ServiceEventType.values();

	public static final ServiceEvent<Void> CREATE_GAME = newInstance(ServiceEventType.CREATE_GAME);
	public static final ServiceEvent<InitGameData> INIT_GAME = newInstance(ServiceEventType.INIT_GAME);
	public static final ServiceEvent<Void> INIT_GAME_FINISHED = newInstance(ServiceEventType.INIT_GAME_FINISHED);

	public static final ServiceEvent<PlayerTurnParams> SELECT_BID = newInstance(ServiceEventType.SELECT_BID);
	public static final ServiceEvent<PlayerTurnParams> SELECT_DISCARD = newInstance(ServiceEventType.SELECT_DISCARD);
	public static final ServiceEvent<PlayerTurnParams> SELECT_CONTRACT = newInstance(ServiceEventType.SELECT_CONTRACT);
	public static final ServiceEvent<PlayerTurnParams> SELECT_WHIST = newInstance(ServiceEventType.SELECT_WHIST);
	public static final ServiceEvent<PlayerTurnParams> SELECT_CARD = newInstance(ServiceEventType.SELECT_CARD);

	public static final ServiceEvent<PlayerTurnData> SHOW_BID = newInstance(ServiceEventType.SHOW_BID);
	public static final ServiceEvent<PlayerTurnData> SHOW_WIDOW = newInstance(ServiceEventType.SHOW_WIDOW);
	public static final ServiceEvent<PlayerTurnData> HIDE_WIDOW = newInstance(ServiceEventType.HIDE_WIDOW);
	public static final ServiceEvent<PlayerTurnData> SHOW_DISCARD = newInstance(ServiceEventType.SHOW_DISCARD);
	public static final ServiceEvent<PlayerTurnData> HIDE_DISCARD = newInstance(ServiceEventType.HIDE_DISCARD);
	public static final ServiceEvent<PlayerTurnData> SHOW_WHIST = newInstance(ServiceEventType.SHOW_WHIST);
	public static final ServiceEvent<PlayerTurnData> SHOW_CARD = newInstance(ServiceEventType.SHOW_CARD);

	public static final ServiceEvent<Void> CLEAR_TRICK = newInstance(ServiceEventType.CLEAR_TRICK);
	public static final ServiceEvent<TrickData> SHOW_TRICK = newInstance(ServiceEventType.SHOW_TRICK);
	public static final ServiceEvent<PlayerTurnData> HIDE_TRICK = newInstance(ServiceEventType.HIDE_TRICK);

	public static final ServiceEvent<PoolData> SHOW_FINAL = newInstance(ServiceEventType.SHOW_FINAL);
	public static final ServiceEvent<PoolData> SHOW_GAME_OVER = newInstance(ServiceEventType.SHOW_GAME_OVER);
	public static final ServiceEvent<PlayerMisereData> NOTIFY_MISERE = newInstance(ServiceEventType.NOTIFY_MISERE);
	public static final ServiceEvent<HistoryData> NOTIFY_HISTORY = newInstance(ServiceEventType.NOTIFY_HISTORY);
	public static final ServiceEvent<PoolData> NOTIFY_POOL = newInstance(ServiceEventType.NOTIFY_POOL);
	public static final ServiceEvent<ComputerOfferData> NOTIFY_COMPUTER_OFFER = newInstance(ServiceEventType.NOTIFY_COMPUTER_OFFER);
	public static final ServiceEvent<GameStateData> UPDATE_GAME_STATE = newInstance(ServiceEventType.UPDATE_GAME_STATE);
	public static final ServiceEvent<String> UPDATE_GAME_MESSAGE = newInstance(ServiceEventType.UPDATE_GAME_MESSAGE);
	public static final ServiceEvent<Void> END_SELECT = newInstance(ServiceEventType.END_SELECT);

	public static final ServiceEvent<ProgressData> PROGRESS_PLAYER = newInstance(ServiceEventType.PROGRESS_PLAYER);

	/**
	 * Error events carry no data; isError is true only for types whose ordinal lies strictly
	 * between _ERROR_START and _ERROR_END, so their order in ServiceEventType decides what counts
	 * as an error.
	 */
	public static final ServiceEvent<Void> ERROR_OUT_OF_MEMORY = newInstance(ServiceEventType.ERROR_OUT_OF_MEMORY);
	public static final ServiceEvent<Void> ERROR_CREATING_GAME = newInstance(ServiceEventType.ERROR_CREATING_GAME);
	public static final ServiceEvent<Void> ERROR_LOADING_GAME = newInstance(ServiceEventType.ERROR_LOADING_GAME);
	public static final ServiceEvent<Void> ERROR_SAVING_GAME = newInstance(ServiceEventType.ERROR_SAVING_GAME);

	public static final ServiceEvent<OfferData> NOTIFY_USER_OFFER = newInstance(ServiceEventType.NOTIFY_USER_OFFER);

	/**
	 * The LOCAL_* events carry the same data types as the commands they share names with, for
	 * example PlayerTurnData for LOCAL_MAKE_TURN and MAKE_TURN, and Integer for LOCAL_USER_OFFER
	 * and USER_OFFER.
	 */
	public static final ServiceEvent<Void> LOCAL_CREATE_GAME = newInstance(ServiceEventType.LOCAL_CREATE_GAME);
	public static final ServiceEvent<PlayerTurnData> LOCAL_SHOW_BID = newInstance(ServiceEventType.LOCAL_SHOW_BID);
	public static final ServiceEvent<PlayerTurnData> LOCAL_SHOW_WIDOW = newInstance(ServiceEventType.LOCAL_SHOW_WIDOW);
	public static final ServiceEvent<PlayerTurnData> LOCAL_SHOW_DISCARD = newInstance(ServiceEventType.LOCAL_SHOW_DISCARD);
	public static final ServiceEvent<PlayerTurnData> LOCAL_SHOW_CARD = newInstance(ServiceEventType.LOCAL_SHOW_CARD);
	public static final ServiceEvent<Void> LOCAL_CANCEL_DELAYED_EVENTS = newInstance(ServiceEventType.LOCAL_CANCEL_DELAYED_EVENTS);
	public static final ServiceEvent<Void> LOCAL_HIDE_COMPUTER_OFFER = newInstance(ServiceEventType.LOCAL_HIDE_COMPUTER_OFFER);

	public static final ServiceEvent<Void> LOCAL_CONTINUE_GAME = newInstance(ServiceEventType.LOCAL_CONTINUE_GAME);
	public static final ServiceEvent<Void> LOCAL_NEXT_DEAL = newInstance(ServiceEventType.LOCAL_NEXT_DEAL);
	public static final ServiceEvent<Void> LOCAL_REPLAY_DEAL = newInstance(ServiceEventType.LOCAL_REPLAY_DEAL);
	public static final ServiceEvent<Void> LOCAL_RECREATE_GAME = newInstance(ServiceEventType.LOCAL_RECREATE_GAME);
	public static final ServiceEvent<PlayerTurnData> LOCAL_MAKE_TURN = newInstance(ServiceEventType.LOCAL_MAKE_TURN);
	public static final ServiceEvent<Integer> LOCAL_USER_OFFER = newInstance(ServiceEventType.LOCAL_USER_OFFER);
	public static final ServiceEvent<Integer> LOCAL_COMPUTER_OFFER = newInstance(ServiceEventType.LOCAL_COMPUTER_OFFER);
	public static final ServiceEvent<Void> LOCAL_INIT_GAME = newInstance(ServiceEventType.LOCAL_INIT_GAME);

	/**
	 * Carries a list of Event objects, each pairing its own event with its data, so several events
	 * can travel in one message.
	 */
	public static final ServiceEvent<List<Event>> EVENT_GROUP = newInstance(ServiceEventType.EVENT_GROUP);

	/**
	 * Compares only Message.what with this type's ordinal; a message from broadcast(Event) has
	 * what set to -1 and never matches, while a command message with the same ordinal would match.
	 */
	public boolean is(Message message) {
		return message != null && message.what == type.ordinal();
	}

	/**
	 * Null maps to ordinal -1, which is below every marker ordinal, so null returns false. The
	 * bounds are exclusive: if the markers had ordinals 30 and 35, only ordinals 31 to 34 would
	 * count as errors.
	 */
	public static boolean isError(ServiceEvent<?> messageType) {
		final int ordinal = messageType != null? messageType.type.ordinal() : -1;
		return ServiceEventType._ERROR_START.ordinal() < ordinal && ordinal < ServiceEventType._ERROR_END.ordinal();
	}

	/**
	 * Runs the same exclusive range test against the selection markers; the markers themselves and
	 * null give false.
	 */
	public static boolean isTurnSelect(ServiceEvent<?> messageType) {
		final int ordinal = messageType != null? messageType.type.ordinal() : -1;
		return ServiceEventType._SELECT_START.ordinal() < ordinal && ordinal < ServiceEventType._SELECT_END.ordinal();
	}

	/**
	 * Registers the instance before returning it, so every public constant is in the map once
	 * class initialization finishes; a second call for the same type would replace the earlier
	 * entry.
	 */
	private static <MessageData> ServiceEvent<MessageData> newInstance(ServiceEventType type) {
		final ServiceEvent<MessageData> instance = new ServiceEvent<MessageData>(type);
		sEventMap.put(instance.type, instance);

		return instance;
	}

	/**
	 * Inverse of the ordinal that MessageUtils.getMessage writes into Message.what. An ordinal
	 * outside 0 to values().length - 1, such as -1, throws ArrayIndexOutOfBoundsException, and a
	 * marker ordinal returns null.
	 */
	public static ServiceEvent<?> fromInt(int ordinal) {
		return sEventMap.get(sEventTypes[ordinal]);
	}

	public static ServiceEvent<?> fromType(ServiceEventType type) {
		return sEventMap.get(type);
	}

	/**
	 * Package-private, so outside this package the public constants are the only way to get an
	 * event.
	 */
	ServiceEvent(ServiceEventType type) {
		super(PREFIX, type);
	}
}
