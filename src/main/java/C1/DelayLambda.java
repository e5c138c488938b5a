package C1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DelayKt;

/** The domain switcher's pause: a suspending delay of the given milliseconds. */
public final class DelayLambda implements Function2<Long, Continuation<? super Unit>, Object> {
    /**
     * Both arguments are ignored; the pause length comes from each call's ms argument.
     */
    public DelayLambda(int arity, Continuation<?> completion) {
    }

    @Override
    public Object invoke(Long ms, Continuation<? super Unit> continuation) {
        return DelayKt.delay(ms, continuation);
    }
}
