/*
 * Receives a service event with its argument so an implementer can react.
 */
package com.fendezo.ui.game.interfaces;

import com.fendezo.ui.service.messages.ServiceEvent;

public interface ActionDispatcher {
  void dispatchAction(ServiceEvent<?> event, Object arg);
}
