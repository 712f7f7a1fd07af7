/*
 * Joins the parts of an incoming SMS into one text and passes it to the single listener set by
 * setSmsListener. A broadcast that arrives while no listener is set, or that carries no extras or
 * pdus, is ignored.
 */
package com.qihoo.gaia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Hands the body of each received SMS (SMS_RECEIVED) to its listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void onSmsReceived(String messageBody);
    }

    private SmsListener listener;

    public void setSmsListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent.getExtras() == null) {
            return;
        }
        // Each pdu is one part of the message, and a long text arrives as several parts. They are
        // read in array order and appended, so the body comes out whole.
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        if (pdus == null) {
            return;
        }
        // The format extra tells createFromPdu how the pdus are encoded, and it is passed through
        // unchanged.
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        // The listener is called even when no part had a body, and then it gets an empty string.
        listener.onSmsReceived(body.toString());
    }
}
