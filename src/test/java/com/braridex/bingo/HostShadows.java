/*
 * Shadow classes that the test run puts in place of Robolectric's defaults for the tab host,
 * toasts and the SDK sandbox check.
 */
package com.braridex.bingo;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host set-up: empty shadows in place of Robolectric's fake tab host, so the real one starts each
 * tab's activity; and text toasts with a view, as Android gives them to apps that target SDK 29 or
 * lower.
 */
public class HostShadows {
	/**
	 * None of the three tab classes declares a method, so they replace the default shadows without
	 * faking any tab calls.
	 */
	@Implements(TabActivity.class)
	public static class ShadowRealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}

	@Implements(Toast.class)
	public static class ShadowTextViewToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// The toast is still built through ShadowToast, so getTextOfLatestToast and
			// showedToast record it; the view is added afterwards.
			Toast toast = ShadowToast.makeText(context, text, duration);
			TextView view = new TextView(context);
			view.setText(text);
			toast.setView(view);
			return toast;
		}
	}

	/**
	 * The class is named by string because it is outside the public SDK; answering false treats
	 * every intent as an ordinary activity intent.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
