/*
 * An Action whose intent names PrefService explicitly and uses the event's id as its action, so
 * execute starts the service with it instead of broadcasting. The setters are overridden only to
 * narrow their return type for chaining.
 */
package com.fendezo.ui.service.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.service.PrefEvent;
import com.fendezo.ui.service.PrefService;

public class ServiceAction extends Action {

    private static Intent newServiceIntent(PrefEvent prefAction) {
        final Context context = PrefApplication.getInstance();
        final Intent intent = new Intent(context, PrefService.class);
        intent.setAction(prefAction.id);
        return intent;
    }

    public ServiceAction(PrefEvent prefAction) {
        // Goes through Action's Intent constructor, so the event type is recovered from the action
        // through PrefEvent.dispatch.
        super(newServiceIntent(prefAction));
    }

    @Override
    public ServiceAction setData(Parcelable data) {
        super.setData(data);
        return this;
    }

    @Override
    public ServiceAction setString(String value) {
        super.setString(value);
        return this;
    }

    @Override
    public ServiceAction setInt(int value) {
        super.setInt(value);
        return this;
    }

    public void execute() {
        PrefApplication.getInstance().startService(getIntent());
    }

    @Override
    public void broadcast() {
        // Disabled so that a service intent is never sent as a broadcast.
        throw new UnsupportedOperationException();
    }

}
