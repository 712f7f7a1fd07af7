/*
 * Two enums whose getName is just the constant's own name, so the strings passed around are the
 * identifiers themselves. Each enum has an exact, case-sensitive lookup by that name.
 */
package com.qihoo.haosou._public._interface;

/**
 * The commands PushService takes as intent actions, with their on/off "switch" values.
 */
public class Interface_define {

    public enum Cmd_Action {
        ACT_CMD_SETPUSH,
        ACT_CMD_SET_FLOAT_WIN_ON,
        ACT_CMD_SET_QUICK_SEARCH_BAR,
        ACT_CMD_SET_MOZI_COPY,
        ACT_CMD_START_DOWNLOAD_APK,
        ACT_CMD_RECEIVE_USER_PRESENT;

        public String getName() {
            return name();
        }

        /** The command with that name, or null. */
        public static Cmd_Action GetAction(String name) {
            // Linear scan. A null name matches nothing, because equals is called on the constant,
            // so the result is null rather than an exception. "ACT_CMD_SETPUSH" finds
            // ACT_CMD_SETPUSH, while "act_cmd_setpush" gives null.
            for (Cmd_Action action : values()) {
                if (action.getName().equals(name)) {
                    return action;
                }
            }
            return null;
        }
    }

    public enum BOOL_VALUE {
        BOOL_TRUE(true),
        BOOL_FALSE(false);

        private final boolean value;

        BOOL_VALUE(boolean value) {
            this.value = value;
        }

        public String getName() {
            return name();
        }

        public boolean getValue() {
            return value;
        }

        /**
         * Maps true to BOOL_TRUE and false to BOOL_FALSE, the reverse of getValue.
         */
        public static BOOL_VALUE GetAction(boolean value) {
            return value ? BOOL_TRUE : BOOL_FALSE;
        }

        /** The value with that name, or null. */
        public static BOOL_VALUE GetAction(String name) {
            // Expects "BOOL_TRUE" or "BOOL_FALSE"; the strings "true" and "false" give null.
            for (BOOL_VALUE v : values()) {
                if (v.getName().equals(name)) {
                    return v;
                }
            }
            return null;
        }
    }
}
