// Stand-in for the floating-window library batman.android.moveit, which no registry serves: its configuration
// (a.a_2) and window flags (a.b_2).
package batman.android.moveit;

public class a {

    /**
     * The library's configuration, one per process.
     */
    public static class a_2 {
        private static a_2 instance;

        public static a_2 a() {
            if (instance == null) {
                instance = new a_2();
            }
            return instance;
        }

        /**
         * @return the alpha of window id while it is minimized: opaque
         */
        public float f(int id) {
            return 1f;
        }
    }

    /**
     * Window flags, OR-ed together in StandOutWindow.a(int).
     */
    public static class b_2 {
        /** Movable: dragging the title bar moves the window. */
        public static final int f = 1;
        /** Closable: the title bar has a close button. */
        public static final int n = 1 << 1;
        /** Resizable: a handle at the bottom right resizes the window. */
        public static final int l = 1 << 2;
        /** Decorated: the window has a title bar with icon, title, menu and minimize button. */
        public static final int a = 1 << 3;
    }
}
