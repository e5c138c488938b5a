/*
 * Keeps an intercept flag and message set by the page, with an optional coroutine timer that
 * clears them. While the flag is on, handleBack shows the message as a toast and runs the onBack
 * callback, so the back press goes no further; setIntercept and clear both return the resulting
 * state as a map.
 */
package webhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.Job;

/** The page's hold on the back key, and its exit confirmation. */
public final class BackInterceptHandler {
    private final Context context;
    private final CoroutineScope scope;
    private final Function0<?> onBack;
    private boolean enabled;
    private String message = "";
    private Job timeout;

    public BackInterceptHandler(Context context, CoroutineScope scope, Function0<?> onBack) {
        this.context = context;
        this.scope = scope;
        this.onBack = onBack;
    }

    /** Sets the intercept; a timeout clears it after that many ms. */
    public Map<String, Object> setIntercept(boolean enabled, String message, Long timeoutMs) {
        this.enabled = enabled;
        this.message = message == null ? "" : message;
        // Any earlier timer is cancelled first, so only the latest call's timeout can fire.
        cancelTimeout();
        if (enabled && timeoutMs != null) {
            timeout = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (s, c) -> DelayKt.delay(timeoutMs, c));
            // Only a normal completion clears, so a cancelled, superseded timer never wipes a
            // newer setting; for example, setting 3000 ms at t=0 and again at t=1000 clears at
            // t=4000, not at t=3000.
            timeout.invokeOnCompletion(e -> {
                if (e == null) {
                    clear();
                }
                return Unit.INSTANCE;
            });
        }
        return state();
    }

    public Map<String, Object> clear() {
        enabled = false;
        message = "";
        cancelTimeout();
        return state();
    }

    private void cancelTimeout() {
        if (timeout != null) {
            timeout.cancel((CancellationException) null);
            timeout = null;
        }
    }

    private Map<String, Object> state() {
        // Map.of rejects null values; message cannot be null here because every write turns a null
        // message into an empty string.
        return Map.of("enabled", enabled, "message", message);
    }

    /** Asks before leaving; confirming finishes the Activity. */
    public boolean confirmExitApp(String message) {
        // The OK button casts context to Activity, so a non-Activity context throws only when OK
        // is pressed.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ((Activity) context).finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /** A back press: while intercepting, shows the message and hands the press to the page. */
    public boolean handleBack() {
        if (!enabled) {
            return false;
        }
        if (!message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        onBack.invoke();
        return true;
    }
}
