/*
 * Four enums, each mapping a constant to the exact string used in the message; getName returns
 * that string, not the constant's name. Lookups compare case-sensitively. A miss gives null for
 * version and module, but TYPE_UNKNOWN for the two message-type enums, so callers of those need no
 * null check.
 */
package com.qihoo.haosou._public.push;

/**
 * The values of the header fields of a push message (PushResponseBase): version, module and
 * message type, as they are written on the wire.
 */
public class PushMessage {

    public enum version {
        VER_ONE("1");

        private final String name;

        version(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The version written as name, or null. */
        public static version GetVersion(String name) {
            for (version v : values()) {
                // Linear match on the wire string: "1" gives VER_ONE, and anything else, null
                // included, gives null.
                if (v.name.equals(name)) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum module {
        MOD_CONTROL("control"),
        MOD_MFLOAT("mfloat"),
        MOD_MNOTIFY("mnotify"),
        MOD_READER("reader");

        private final String name;

        module(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The module written as name, or null. */
        public static module GetModule(String name) {
            // "mfloat" gives MOD_MFLOAT, while "MOD_MFLOAT" or "MFLOAT" give null, because only
            // the wire string is compared.
            for (module m : values()) {
                if (m.name.equals(name)) {
                    return m;
                }
            }
            return null;
        }
    }

    /** Types of search (notify, float, reader) messages. */
    public enum SEARCH_MSG_TYPE {
        TYPE_ONE("1"),
        TYPE_UNKNOWN("");

        private final String name;

        SEARCH_MSG_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The type written as name; TYPE_UNKNOWN for any other. */
        public static SEARCH_MSG_TYPE GetMsgType(String name) {
            // A null or unlisted name, such as "2", falls through to TYPE_UNKNOWN.
            for (SEARCH_MSG_TYPE t : values()) {
                if (t.name.equals(name)) {
                    return t;
                }
            }
            return TYPE_UNKNOWN;
        }
    }

    /** Types of control messages. */
    public enum SEARCH_CTRL_MSG_TYPE {
        /**
         * Uses the same "1" as SEARCH_MSG_TYPE.TYPE_ONE, so the string alone does not tell the two
         * apart.
         */
        TYPE_START_V5("1"),
        TYPE_UNKNOWN("");

        private final String name;

        SEARCH_CTRL_MSG_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The type written as name; TYPE_UNKNOWN for any other. */
        public static SEARCH_CTRL_MSG_TYPE GetMsgType(String name) {
            // A null or unlisted name falls through to TYPE_UNKNOWN, the same as in
            // SEARCH_MSG_TYPE.
            for (SEARCH_CTRL_MSG_TYPE t : values()) {
                if (t.name.equals(name)) {
                    return t;
                }
            }
            return TYPE_UNKNOWN;
        }
    }
}
