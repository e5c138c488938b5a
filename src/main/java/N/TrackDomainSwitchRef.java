/*
 * Adapts PageTracker.trackDomainSwitch to Function2, so code that holds only a Kotlin function can
 * report a domain switch.
 */
package N;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import webbridge.PageTracker;

/** A reference to PageTracker.trackDomainSwitch(from, to) with the default reason. */
public final class TrackDomainSwitchRef implements Function2<Object, Object, Object> {
    private final PageTracker receiver;

    public TrackDomainSwitchRef(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind) {
        this.receiver = (PageTracker) receiver;
    }

    @Override
    public Object invoke(Object from, Object to) {
        // Both arguments must be Strings or null, or the casts throw ClassCastException.
        receiver.trackDomainSwitch((String) from, (String) to, "load_error");
        return Unit.INSTANCE;
    }
}
