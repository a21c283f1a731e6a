// Stand-in for the virtual-app engine (not available here): the virtual user of the clone that the
// engine runs now.
package com.lody.virtual.os;

public class VUserHandle {
    private static volatile int current = 0;

    /** The user id of the running clone; 0 until the engine starts another user's clone. */
    public static int b() {
        return current;
    }

    public static void setCurrent(int userId) {
        current = userId;
    }
}
