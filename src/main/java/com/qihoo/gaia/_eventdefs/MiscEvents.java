/*
 * A single empty login event, identified by its type.
 */
package com.qihoo.gaia._eventdefs;

public class MiscEvents {
    public static class LoginEvent {}

}
