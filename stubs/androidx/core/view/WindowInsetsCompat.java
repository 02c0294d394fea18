// Stand-in for androidx.core.view.WindowInsetsCompat (AndroidX is not served here): the inset types of the platform.
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private WindowInsetsCompat() {
    }

    public static final class Type {
        private Type() {
        }

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }
    }
}
