package U3;

import app.main.WebScreenModel;

import kotlin.jvm.functions.Function0;

public final class r_2 implements Function0<Object> {
    private final WebScreenModel m;

    public r_2(WebScreenModel m, int index) {
        this.m = m;
    }

    @Override
    public Object invoke() {
        return m.retryCount;
    }
}
