/*
 * Lets one Function0 object stand for several no-argument actions on the model, domain switcher or
 * back-intercept handler, or for reading a model's trace properties; the index picks the method
 * and the type the receiver is cast to.
 */
package webbridge;

import app.main.WebScreenModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import webhandler.BackInterceptHandler;
import webhandler.DomainSwitcher;

/** A reference to a method without arguments, chosen by index. */
public final class MethodRef0 implements Function0<Object> {
    private final Object receiver;
    private final int index;

    public MethodRef0(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int kind, int index) {
        this.receiver = receiver;
        this.index = index;
    }

    @Override
    public Object invoke() {
        switch (index) {
            case 2: ((WebScreenModel) receiver).onHideFullScreenCustomView(); break;
            case 3: ((WebScreenModel) receiver).showDomainSwitchLoading(); break;
            case 4: ((WebScreenModel) receiver).showUnknownLoadError(); break;
            case 5: ((WebScreenModel) receiver).showNetworkError(); break;
            case 9: ((DomainSwitcher) receiver).switchCurrentDomain(); break;
            case 11: return ((BackInterceptHandler) receiver).clear();
            // Any unlisted index, not only those noted, returns the static trace properties and
            // needs a WebScreenModel receiver.
            default: return WebScreenModel.webTraceProperties((WebScreenModel) receiver); // 6, 7, 8, 10
        }
        return Unit.INSTANCE;
    }
}
