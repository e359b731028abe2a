/*
 * Builds Android Messages and Events from command and event descriptors and sends them to two
 * static Handlers: events go through the broadcast handler and commands through the execute
 * handler. Each descriptor's enum ordinal goes into Message.what and its data into Message.obj. A
 * handler must be installed with its setter before sending; while it is null, messages are
 * dropped. Each handler has its own read-write lock: sends take the read lock, so they can run at
 * the same time, and setters take the write lock, so a swap never happens mid-send.
 */
package com.fendezo.ui.service.messages;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class MessageUtils {

	private static final String TAG = "MessageUtils";
	private static final boolean LOG = false;

	private static final ReadWriteLock sBroadcastLock = new ReentrantReadWriteLock();
	private static final ReadWriteLock sExecuteLock = new ReentrantReadWriteLock();

	private static Handler sBroadcastHandler;
	private static Handler sExecuteHandler;

	private MessageUtils() {
		// to avoid instantiation
	}

	public static void setBroadcastHandler(Handler broadcastHandler) {
		sBroadcastLock.writeLock().lock();
		try {
			sBroadcastHandler = broadcastHandler;
		} finally {
			sBroadcastLock.writeLock().unlock();
		}
	}

	public static void setExecuteHandler(Handler executeHandler) {
		sExecuteLock.writeLock().lock();
		try {
			sExecuteHandler = executeHandler;
		} finally {
			sExecuteLock.writeLock().unlock();
		}
	}

	public static <Data> Message getMessage(ServiceCommand<Data> messagePattern, Data data) {
		final Message message = Message.obtain();
		message.what = messagePattern.type.ordinal();
		message.obj = data;
		return message;
	}

	/**
	 * Boxes the int so that a call like getMessage(USER_OFFER, 5) puts an Integer in obj.
	 */
	public static Message getMessage(ServiceCommand<Integer> messagePattern, int value) {
		return getMessage(messagePattern, Integer.valueOf(value));
	}

	public static Message getMessage(ServiceCommand<Void> messagePattern) {
		return getMessage(messagePattern, null);
	}

	public static <Data> Event getEvent(ServiceEvent<Data> event, Data data) {
		return new Event(event, data);
	}

	public static Event getEvent(ServiceEvent<Integer> event, int value) {
		return getEvent(event, Integer.valueOf(value));
	}

	public static Event getEvent(ServiceEvent<Void> event) {
		return getEvent(event, null);
	}

	public static <Data> Message getMessage(ServiceEvent<Data> messagePattern, Data data) {
		final Message message = Message.obtain();
		message.what = messagePattern.type.ordinal();
		message.obj = data;
		return message;
	}

	/**
	 * Wraps the Event with what set to -1, which is outside every ordinal, so receivers can tell
	 * it apart from messages built by getMessage, whose what is always 0 or more.
	 */
	public static void broadcast(Event event) {
		if (event == null)
			return;
		final Message message = Message.obtain();
		message.what = -1;
		message.obj = event;
		broadcast(message);
	}

	public static void broadcast(Message message) {
		if (message == null)
			return;

		sBroadcastLock.readLock().lock();
		try {
			if (sBroadcastHandler != null) {
				sBroadcastHandler.sendMessage(message);
			}
		} finally {
			sBroadcastLock.readLock().unlock();
		}
	}

	public static void broadcast(ServiceEvent<Void> messageType) {
		broadcast(messageType, null);
	}

	public static <Data> void broadcast(ServiceEvent<Data> messageType, Data data) {
		broadcast(getMessage(messageType, data));
	}

	public static void execute(Message message) {
		sExecuteLock.readLock().lock();
		try {
			if (sExecuteHandler != null) {
				sExecuteHandler.sendMessage(message);
			}
		} finally {
			sExecuteLock.readLock().unlock();
		}
	}

	public static void execute(ServiceCommand<Void> messagePattern) {
		execute(messagePattern, null);
	}

	public static <Data> void execute(ServiceCommand<Data> messagePattern, Data data) {
		execute(getMessage(messagePattern, data));
	}

	/**
	 * For int arguments Java picks this overload over the generic one, since an exact primitive
	 * match wins before boxing is tried.
	 */
	public static void execute(ServiceCommand<Integer> messagePattern, int value) {
		execute(messagePattern, Integer.valueOf(value));
	}
}
