/*
 * Defines one ServiceCommand singleton per ServiceCommandType, typed by the data the command
 * carries, and registers each one in an EnumMap so a received Message.what can be mapped back to
 * its command. Static fields initialize in textual order, so the map and the values array must
 * stay above the constants; if they were moved below, newInstance would find the map null during
 * class initialization.
 */
package com.fendezo.ui.service.messages;

import android.os.Message;

import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.StartGameData;

import java.util.EnumMap;
import java.util.Map;

/** Commands sent to the game service. */
@SuppressWarnings("UnusedDeclaration")
public final class ServiceCommand<Data> extends AbstractServiceMessage<ServiceCommandType, Data> {

	private static final String PREFIX = "com.fendezo.service_command.";
	private static final Map<ServiceCommandType, ServiceCommand<?>> sCommandMap = new EnumMap<ServiceCommandType, ServiceCommand<?>>(ServiceCommandType.class);
	private static final ServiceCommandType[] sCommandTypes = ServiceCommandType.values();

	public static final ServiceCommand<Void> INIT_GAME = newInstance(ServiceCommandType.INIT_GAME);
	public static final ServiceCommand<Void> INIT_GAME_FINISHED = newInstance(ServiceCommandType.INIT_GAME_FINISHED);
	public static final ServiceCommand<StartGameData> LOAD_GAME = newInstance(ServiceCommandType.LOAD_GAME);
	public static final ServiceCommand<StartGameData> CREATE_GAME = newInstance(ServiceCommandType.CREATE_GAME);
	public static final ServiceCommand<Void> RECREATE_GAME = newInstance(ServiceCommandType.RECREATE_GAME);
	public static final ServiceCommand<Void> CONTINUE_GAME = newInstance(ServiceCommandType.CONTINUE_GAME);
	public static final ServiceCommand<PlayerTurnData> MAKE_TURN = newInstance(ServiceCommandType.MAKE_TURN);
	/** Message object needs to meet one of the {@code EventConsts.USER_OFFER_XXX} values. */
	public static final ServiceCommand<Integer> USER_OFFER = newInstance(ServiceCommandType.USER_OFFER);
	/** Message object needs to meet one of the {@code EventConsts.COMPUTER_OFFER_XXX} values. */
	public static final ServiceCommand<Integer> COMPUTER_OFFER = newInstance(ServiceCommandType.COMPUTER_OFFER);
	public static final ServiceCommand<Void> REPLAY_DEAL = newInstance(ServiceCommandType.REPLAY_DEAL);
	public static final ServiceCommand<Void> NEXT_DEAL = newInstance(ServiceCommandType.NEXT_DEAL);

	/**
	 * Matches by ordinal alone, so a ServiceEvent message whose type has the same ordinal also
	 * passes; only the handler a message came through tells the two apart.
	 */
	public boolean is(Message message) {
		return message != null && message.what == type.ordinal();
	}

	private static <Data> ServiceCommand<Data> newInstance(ServiceCommandType type) {
		final ServiceCommand<Data> instance = new ServiceCommand<Data>(type);
		sCommandMap.put(instance.type, instance);
		return instance;
	}

	/**
	 * The ordinal must lie between 0 and the number of command types minus one; any other value,
	 * such as the -1 used for wrapped Events, throws ArrayIndexOutOfBoundsException.
	 */
	public static ServiceCommand<?> fromInt(int ordinal) {
		return sCommandMap.get(sCommandTypes[ordinal]);
	}

	public static ServiceCommand<?> fromType(ServiceCommandType type) {
		return sCommandMap.get(type);
	}

	ServiceCommand(ServiceCommandType type) {
		super(PREFIX, type);
	}
}
