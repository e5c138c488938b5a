/*
 * Lets one Function1 object stand for several model, domain-switcher and back-intercept methods;
 * the index picks both the method and the type that the untyped receiver is cast to.
 */
package D4;

import app.main.WebScreenModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import webhandler.BackInterceptHandler;
import webhandler.DomainSwitcher;

/** A reference to a method of one argument, chosen by index. */
public final class MethodRef1 implements Function1<Object, Object> {
    private final Object receiver;
    private final int index;

    public MethodRef1(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind, int index) {
        this.receiver = receiver;
        this.index = index;
    }

    @Override
    public Object invoke(Object a) {
        // A receiver or argument that is not of the type its case casts to throws
        // ClassCastException.
        switch (index) {
            case 4: ((WebScreenModel) receiver).onWebProgressChanged((Integer) a); break;
            case 5: ((WebScreenModel) receiver).rebuildForDomainSwitch((String) a); break;
            case 6: ((WebScreenModel) receiver).loadFallbackUrl((String) a); break;
            case 7: return ((DomainSwitcher) receiver).shouldSwitchDomainForFailedUrl((String) a);
            case 8: ((WebScreenModel) receiver).onSilentRebuildRequested((String) a); break;
            // Any other index, not only 9, goes to BackInterceptHandler and returns its result.
            default: return ((BackInterceptHandler) receiver).confirmExitApp((String) a); // 9
        }
        return Unit.INSTANCE;
    }
}
