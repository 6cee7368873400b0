// Stand-in for the Neolane (Adobe Campaign) SDK, which no registry serves: a plain stand-in of the
// marketing service. It keeps what it is told (device registrations, push receipts and opens) in
// memory instead of sending it to a Campaign server.
package com.neolane.android.v1;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Neolane {
    private static final Neolane INSTANCE = new Neolane();

    /** Each entry is {token, userKey}. */
    private final List<String[]> registrations = Collections.synchronizedList(new ArrayList<String[]>());
    /** Each entry is {messageId, deliveryId}. */
    private final List<String[]> receipts = Collections.synchronizedList(new ArrayList<String[]>());
    private final List<String[]> opens = Collections.synchronizedList(new ArrayList<String[]>());

    public static Neolane getInstance() {
        return INSTANCE;
    }

    /** Registers a device token for a user key; both are required. */
    public void registerDevice(String token, String userKey, Context context) throws NeolaneException {
        if (token == null || token.length() == 0 || userKey == null || userKey.length() == 0) {
            throw new NeolaneException("token and user key are required");
        }
        registrations.add(new String[]{token, userKey});
    }

    public void notifyReceive(String messageId, String deliveryId) throws NeolaneException {
        receipts.add(checked(messageId, deliveryId));
    }

    public void notifyOpening(String messageId, String deliveryId) throws NeolaneException {
        opens.add(checked(messageId, deliveryId));
    }

    public List<String[]> getRegistrations() {
        return registrations;
    }

    public List<String[]> getReceipts() {
        return receipts;
    }

    public List<String[]> getOpens() {
        return opens;
    }

    private static String[] checked(String messageId, String deliveryId) throws NeolaneException {
        if (messageId == null || deliveryId == null) {
            throw new NeolaneException("message id and delivery id are required");
        }
        return new String[]{messageId, deliveryId};
    }
}
